/*
 * Stand-in for the JDK's old sun.io.ByteToCharConverter, which the JDK dropped in Java 8 and which
 * CommonUtil.byte2Char still calls. Only the members that byte2Char calls are here, and the
 * decoding itself is handed on to java.nio.charset.CharsetDecoder.
 */
package sun.io;

import java.io.CharConversionException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

public class ByteToCharConverter
{
    private final String encoding;
    private final CharsetDecoder decoder;
    private int nextChar;
    // bytes that convert left undecoded at the end of its input, decoded by flush
    private ByteBuffer leftover;

    private ByteToCharConverter(String encoding, Charset charset)
    {
        this.encoding = encoding;
        this.decoder = charset.newDecoder()
            .onMalformedInput(CodingErrorAction.REPORT)
            .onUnmappableCharacter(CodingErrorAction.REPORT);
    }

    public static ByteToCharConverter getConverter(String encoding)
        throws UnsupportedEncodingException
    {
        try
        {
            return new ByteToCharConverter(encoding, Charset.forName(encoding));
        }catch(IllegalArgumentException e)
        {
            throw new UnsupportedEncodingException(encoding);
        }
    }

    public String getCharacterEncoding()
    {
        return encoding;
    }

    public void reset()
    {
        decoder.reset();
        nextChar = 0;
        leftover = null;
    }

    public int getMaxCharsPerByte()
    {
        return (int)Math.ceil(decoder.maxCharsPerByte());
    }

    /**
     * Decodes input[inStart, inEnd) into output[outStart, outEnd) and returns the chars made.
     * Malformed or unmappable input throws, with nextCharIndex at the chars made before it.
     */
    public int convert(byte[] input, int inStart, int inEnd, char[] output, int outStart, int outEnd)
        throws CharConversionException
    {
        ByteBuffer in = ByteBuffer.wrap(input, inStart, inEnd - inStart);
        decode(in, output, outStart, outEnd, false);
        leftover = in.hasRemaining() ? in : null;
        return nextChar - outStart;
    }

    /**
     * Decodes what convert left at the end of its input, which throws when it is incomplete.
     */
    public int flush(char[] output, int outStart, int outEnd)
        throws CharConversionException
    {
        ByteBuffer in = leftover == null ? ByteBuffer.allocate(0) : leftover;
        leftover = null;
        CharBuffer out = decode(in, output, outStart, outEnd, true);
        decoder.flush(out);
        nextChar = out.position();
        return nextChar - outStart;
    }

    public int nextCharIndex()
    {
        return nextChar;
    }

    private CharBuffer decode(ByteBuffer in, char[] output, int outStart, int outEnd, boolean end)
        throws CharConversionException
    {
        CharBuffer out = CharBuffer.wrap(output, outStart, outEnd - outStart);
        CoderResult result = decoder.decode(in, out, end);
        nextChar = out.position();
        if( result.isError())
            throw new CharConversionException("Input is not valid " + encoding + " at byte " + in.position());
        return out;
    }
}
