/*
 * Loads a context's properties file and pushes every setting into a ContextSetter, filling in a
 * default for each missing key. setContextSetter must be called before contextChanged. Each call
 * to contextChanged reads the whole file anew and calls every setter again. The file's
 * modification time is passed on last, as the creation time.
 */
package com.torrivel.common;

import com.torrivel.db.DBProfile;
import com.torrivel.engine.ContextSetter;
import com.torrivel.engine.LifeCycleException;
import com.torrivel.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * <p>이름 : TorrivelProperties</p>
 * <p>설명 : loads "&lt;context&gt;.properties" and hands every value to the context's setters</p>
 */
public class TorrivelProperties
{
    /**
     * Keys starting with this prefix become variables with the prefix removed, e.g.
     * variable.HOST=db1 gives HOST=db1.
     */
    private static final String VARIABLE_PREFIX = "variable.";
    private File file;
    private ContextSetter setter;

    public TorrivelProperties(File file)
    {
        this.file = file;
    }

    public void setContextSetter(ContextSetter setter)
    {
        this.setter = setter;
    }

    /**
     * Reads the file again and calls every setter; a missing key takes its default.
     */
    public void contextChanged()
        throws LifeCycleException
    {
        Properties p = new Properties();
        try
        {
            // A missing or unreadable file surfaces as a LifeCycleException naming the path, and
            // then no setter is called.
            InputStream is = new FileInputStream(file);
            try
            {
                p.load(is);
            }finally
            {
                is.close();
            }
        }catch(IOException ie)
        {
            throw new LifeCycleException("Can not load properties file [" + file.getPath() + "]", ie);
        }

        // A boolean is true only for "true" in any letter case. Numbers go through
        // Integer.parseInt, so a non-numeric value throws NumberFormatException after the earlier
        // setters have already run.
        setter.setLogger(new Logger(Boolean.valueOf(get(p, "log.debug", "false")).booleanValue()));
        setter.setPoolSize(Integer.parseInt(get(p, "pool.size", "10")));
        setter.setRequestProtocol(Integer.parseInt(get(p, "request.protocol", "1")));
        setter.setResponseProtocol(Integer.parseInt(get(p, "response.protocol", "1")));
        setter.setSendHeader(Boolean.valueOf(get(p, "send.header", "true")).booleanValue());
        setter.setFirstRowSize(Integer.parseInt(get(p, "first.row.size", "0")));
        setter.setEnableCompress(Boolean.valueOf(get(p, "compress", "false")).booleanValue());
        setter.setLocale(new TorrivelLocale(get(p, "charset.default", TorrivelLocale.KSC5601),
            get(p, "charset.get", TorrivelLocale.KSC5601), get(p, "charset.post", TorrivelLocale.KSC5601)));
        // The db.* keys without a default stay null when absent; only db.pool.size has one, 5.
        setter.setDBProfile(new DBProfile(get(p, "db.connector", null), get(p, "db.driver", null),
            get(p, "db.url", null), get(p, "db.user", null), get(p, "db.password", null),
            Integer.parseInt(get(p, "db.pool.size", "5"))));

        Map<String, String> variables = new HashMap<String, String>();
        for( String key : p.stringPropertyNames())
            if( key.startsWith(VARIABLE_PREFIX))
                variables.put(key.substring(VARIABLE_PREFIX.length()), p.getProperty(key));
        setter.setTorrivelVariable(new TorrivelVariable(variables));
        setter.setCreationTime(file.lastModified());
    }

    private static String get(Properties p, String key, String defaultValue)
    {
        // Values are trimmed, but a key present with an empty value returns "" rather than the
        // default, so a bare "pool.size=" fails parsing.
        String value = p.getProperty(key);
        return value == null ? defaultValue : value.trim();
    }
}
