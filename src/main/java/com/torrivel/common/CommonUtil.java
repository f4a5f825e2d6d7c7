/*
 * Static helpers for bytes and streams: fixed-width packet numbers, big-endian conversion between
 * int and four bytes, stream copying, charset decoding, zlib compression and decompression, CSV
 * loading and finding the install directory. Most methods stand alone. compress(char[]) narrows
 * chars to bytes, runs compress(byte[]) and turns the result back into chars with byte2Char as
 * ISO8859_1. int2B and b2Int undo each other for non-negative values. installDir caches its answer
 * in the TORRIVEL_HOME system property, and caches the class it loads in commonUtilClass.
 */
package com.torrivel.common;

import com.torrivel.io.csv.CSVParser;

import java.io.ByteArrayOutputStream;
import java.io.CharConversionException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.Properties;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import sun.io.ByteToCharConverter;

/**
* <p>이름 : CommonUtil</p>
* <p>설명 : GAUCE의 사용되는 유틸리티 정적 메소드 클래스</p>
*/
public class CommonUtil 
{   /**
    * <p>설명 : x byte의 패킷번호를 리턴한다.</p>
    * <p>특이사항 : 앞부분은 0으로 채운다.</p>
    */
    public static final byte[] toPacketNumber(int pd)
    {
        // Digits come from the default charset, and a negative pd keeps its sign, so -5 gives the
        // ten bytes "00000000-5".
        byte[] local = String.valueOf(pd).getBytes();
        int packetLength = 10;
        int localLen = local.length;
        // Every int fits in ten bytes except Integer.MIN_VALUE, whose text "-2147483648" has
        // eleven characters and so throws.
        if( localLen > packetLength )
            throw new RuntimeException("Number can not be more than "+packetLength+" bytes!");
        byte[] r = new byte[packetLength];
        int rLen = r.length, lLen = localLen-1;
        // Fills from the right; once lLen drops below zero the remaining slots get '0' (0x30), so
        // 42 becomes "0000000042".
        for( int i=rLen-1; i>=0; --i, --lLen )
            r[i] = lLen>=0?local[lLen]:(byte)0x30;
        return r;
    }
    
    /**
     * Reads exactly four bytes, most significant first. For example, {0,0,1,2} gives 258. Each
     * byte counts as 0 to 255, and only a negative whole value is refused.
     */
    public final static int b2Int(byte[] b)
    {
        if( b.length != 4 )
            throw new IllegalArgumentException("Input byte's length must be " + 4 +"!");
        int b1 = b[0] & 0xFF, b2 = b[1] & 0xFF, b3 = b[2] & 0xFF, b4 = b[3] & 0xFF;
        b1 <<= 24;
		b2 <<= 16;
		b3 <<= 8;
		b4 <<= 0;
		// Only b1 can be negative, which happens when b[0] is 128 or more because shifting it by
		// 24 sets the sign bit.
		if( (b1 | b2 | b3 | b4) < 0 )
		    throw new RuntimeException("input value is invalid!");
		// Each part occupies its own byte, so adding them gives the same result as OR-ing them.
		return b1 + b2+ b3+ b4;
	}
	public final static void copy(InputStream input, OutputStream output, int bufferSize)
	{
        try
        {
            // Holds the monitors of both streams, input first, for the whole copy, so other code
            // synchronizing on either stream waits until the copy ends.
            synchronized(input)
            {
                synchronized(output)
                {
                    // bufferSize must be at least 1: a zero-length buffer makes read return 0 and
                    // never -1, and a negative size throws NegativeArraySizeException.
                    byte[] buffer = new byte[bufferSize];
                    while( true)
                    {
                        int size = input.read(buffer);
                        if( size == -1)
                            break;
                        output.write(buffer, 0, size);
                    }
                }
            }
        }catch(IOException ie)
        {
            // The IOException becomes an unchecked exception that carries its text; bytes written
            // before the failure stay in output.
            throw new RuntimeException("Can not copy stream\n\t"+ie.toString());
        }
    }
    
    public final static void copy(InputStream input, OutputStream output)
    {
        copy(input, output, 2048);
    }

    public final static char[] byte2Char(byte[] b, String encoding)
    {
        ByteToCharConverter toChar = null;
        try
        {
            ThreadLocal local = new ThreadLocal();
            SoftReference ref = (SoftReference)local.get();
            // The cached converter is reused, after reset, only if it decodes the same encoding;
            // otherwise a fresh one is fetched and kept behind a SoftReference.
            if( ref != null && (toChar = (ByteToCharConverter)ref.get()) != null && encoding.equals(toChar.getCharacterEncoding()))
                toChar.reset();
            else
            {
                toChar = ByteToCharConverter.getConverter(encoding);
                local.set(new SoftReference(toChar));
            }
        }catch(java.io.UnsupportedEncodingException ue)
        {
            throw new RuntimeException("Encoding is not supported!");
        }
      
        int offset=0, length=b.length;
        if( length < 0)
            throw new StringIndexOutOfBoundsException("length must be >= 0");
        if( offset < 0)
            throw new StringIndexOutOfBoundsException("offset must be >= 0");
        if( offset > b.length - length)
            throw new StringIndexOutOfBoundsException(offset);
        // Sized for the worst case, so 10 input bytes with at most 1 char per byte give a 10-char
        // buffer.
        int max = toChar.getMaxCharsPerByte() * length;
        char[] converted = new char[max];
        int outpos = 0;
        try 
        {
            outpos += toChar.convert(b, offset, offset+length, converted, outpos, max);
            outpos += toChar.flush(converted, toChar.nextCharIndex(), max);
        }
        catch(CharConversionException e) 
        {
            // On a malformed sequence the chars decoded before it are kept and the rest of the
            // input is dropped.
            outpos = toChar.nextCharIndex();
            // Converted is already set up properly
        }
        // Trims the buffer to the number of chars actually produced.
        if(outpos<max) 
        {
           char[] c= new char[outpos];
           System.arraycopy(converted,0,c,0,outpos);
           converted = c;
        }
        return converted;
    }  
    
    public static final char[] compress(char[] cs)
    {
    	// Keeps only the low 8 bits of each char, so any char above 255 loses its high byte.
    	byte[] b = new byte[cs.length];
    	for(int i=0;i<cs.length;i++) b[i] = (byte)cs[i];
    	b = compress(b);
    	// ISO8859_1 maps each byte 0 to 255 to the char with the same value, so each compressed
    	// byte becomes exactly one char.
    	return byte2Char(b, TorrivelLocale.ISO8859_1);
    }    
    
    public static final byte[] compress(byte[] b) 
    {
        // Built at level 2 and then raised to BEST_COMPRESSION before any input is given; nowrap
        // is false, so the output is zlib-wrapped.
        Deflater compresser = new Deflater(2);
        compresser.setLevel(Deflater.BEST_COMPRESSION);
        compresser.setInput(b);
        // finish() must come before the loop, because without it finished() never becomes true.
        compresser.finish();
        ByteArrayOutputStream bos = new ByteArrayOutputStream(b.length);
        byte[] buf = new byte[1024];
        while( !compresser.finished()) 
        {
            int read = compresser.deflate(buf);
            bos.write(buf, 0, read);
        }
        // end() frees the native zlib memory, and the Deflater cannot be used after it.
        compresser.end();
        buf = null;
        try
        {
            bos.close();
        }catch( IOException ie) 
        {
        	ie.printStackTrace();
        }
        return bos.toByteArray();
    }
        
    /**
     * Expects zlib-wrapped input, as produced by compress(byte[]). Corrupt or truncated input
     * throws IllegalArgumentException.
     */
    public static final byte[] deCompress(byte[] b) 
    {
        Inflater decompresser = new Inflater();
        decompresser.setInput(b);
        ByteArrayOutputStream bos = new ByteArrayOutputStream(b.length);
        byte[] buf = new byte[1024];
        while( !decompresser.finished()) 
        {
        	try
        	{
	            int read = decompresser.inflate(buf);
	            // A read of zero bytes while more input or a dictionary is needed means the data
	            // was cut short; without this check the loop would spin forever on truncated
	            // input.
	            if( read == 0 && ( decompresser.needsInput() || decompresser.needsDictionary()))
	            	throw new java.util.zip.DataFormatException("compressed data ends before the end of its stream");
            	bos.write(buf, 0, read);
            }catch( java.util.zip.DataFormatException ie){ throw new IllegalArgumentException(ie.toString()); }
        }
        // Frees the native memory held by the Inflater.
        decompresser.end();
        buf = null;
        try
        {
            bos.close();
        }catch( IOException ie) 
        {
        	ie.printStackTrace();
        }
        return bos.toByteArray();
    }        

	public static final byte[] int2B(int i)
	{
		byte[] b = new byte[4];
        // Writes the most significant byte first, so 258 gives {0,0,1,2}; a negative i sets b[0]
        // to 128 or more, which b2Int refuses.
        b[0] = (byte)((i>>>24) & 0xFF);
        b[1] = (byte)((i>>>16) & 0xFF);
        b[2] = (byte)((i>>>8) & 0xFF);
        b[3] = (byte)((i>>>0) & 0xFF);
        return b;
	}	
	
	public static final String[][] loadCSV(InputStream is)
		throws IOException
	{
		CSVParser parser = new CSVParser(is);
		return parser.getAllValues();
	}
	
	/**
	 * Loaded on first use by installDir through classForName and kept for later calls.
	 */
	private static Class commonUtilClass;
	
	/**
	 * Turns the checked ClassNotFoundException into an error that keeps the same message.
	 */
	static Class classForName(String className)
	{
		try{ return Class.forName(className); }
		catch( ClassNotFoundException ie) { throw new NoClassDefFoundError(ie.getMessage()); }
	}
	
	/**
	 * The TORRIVEL_HOME system property wins and is returned as is. Otherwise torrivel.home is read from
	 * torrivel.config on the classpath, ended with File.separator, and stored in TORRIVEL_HOME so later
	 * calls skip the file.
	 */
	public static final String installDir()
		throws IOException
	{
		String property = System.getProperty("TORRIVEL_HOME");
		if( property != null) return property;
		if( commonUtilClass == null) commonUtilClass = classForName("com.torrivel.common.CommonUtil");
		// The leading slash makes the path start at the classpath root instead of this class's
		// package.
		InputStream is = commonUtilClass.getResourceAsStream("/com/torrivel/engine/torrivel.config");
		if( is == null) throw new IOException("Can not load [torrivel.config] file. Check the existence of torrivel.config file.");
		Properties p = new Properties();
		try{ p.load(is); }
		finally{ is.close(); }
		property = p.getProperty("torrivel.home");
		if( property == null || property.trim().length() < 1) throw new IOException("Check torrivel.config file if TORRIVEL installation directory is specified in the torrivel.config file");
		if( !property.endsWith(File.separator)) property = property+File.separator;
		// If the property cannot be set, only a note is printed; the value is still returned, but
		// the next call reads the file again.
		try{ System.setProperty("TORRIVEL_HOME", property); }
		catch( SecurityException se)
		{
			System.out.println("Can not set property[TORRIVEL_HOME] in System property");
		}
		return property;
	}
}
