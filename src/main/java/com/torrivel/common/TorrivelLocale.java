/*
 * Holds three charset names that the caller supplies and returns them through matching accessors,
 * with no checks and no defaults. Its shared constant ISO8859_1 is used by
 * CommonUtil.compress(char[]).
 */
package com.torrivel.common;

/**
* <p>이름 : TorrivelLocale</p>
* <p>설명 : TorrivelLocale 클래스</p>
*/
public class TorrivelLocale
{
    private String charsetGet;
    private String charsetPost;
    private String charsetDefault;
    public static final String KSC5601 = "EUC_KR";
    public static final String ISO8859_1 = "ISO8859_1";
    
    /**
     * All three values are stored exactly as given, null included.
     */
    public TorrivelLocale( String defaultCharset, String getCharset, String postCharset)
    {
        charsetDefault = defaultCharset;
        charsetGet = getCharset;
        charsetPost = postCharset;
    }
    
    public String charsetDefault()
    {
        return charsetDefault;
    }
    
    public String charsetGet()
    {
        return charsetGet;
    }
    
    public String charsetPost()
    {
        return charsetPost;
    }
}
