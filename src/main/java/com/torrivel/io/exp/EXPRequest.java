/*
 * Reads protocol 3 requests: the whole body is buffered, decoded with the stream's encoding and
 * split into lines and fields. Each field is unescaped before CommonRequest.parse sees it.
 */
package com.torrivel.io.exp;

import com.torrivel.common.CommonUtil;
import com.torrivel.io.CommonRequest;
import com.torrivel.io.TorrivelDataInputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Protocol 3: one record a line (LF), fields separated by TAB; inside a field a backslash, TAB,
 * LF and CR are written \\, \t, \n and \r.
 */
public class EXPRequest extends CommonRequest
{
	
	public int identity()
	{
		return 3;
	}
	
	protected String[][] records( TorrivelDataInputStream in ) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		CommonUtil.copy( in, bytes );
		String[] lines = new String( bytes.toByteArray(), in.getEncoding() ).split( "\n" );
		List<String[]> records = new ArrayList<String[]>();
		for( int i = 0; i < lines.length; i++ )
		{
			// Empty lines give no record.
			if( lines[i].length() == 0 ) continue;
			// The limit -1 keeps trailing empty fields, so a row ending in TAB keeps its last
			// empty column and parse can index every column.
			String[] fields = lines[i].split( "\t", -1 );
			for( int f = 0; f < fields.length; f++ )
				fields[f] = unescape( fields[f] );
			records.add( fields );
		}
		return records.toArray( new String[records.size()][] );
	}
	
	private static String unescape( String field )
	{
		StringBuilder text = new StringBuilder( field.length() );
		for( int i = 0; i < field.length(); i++ )
		{
			char c = field.charAt( i );
			// A backslash before any other character yields that character, so a doubled backslash
			// becomes one; a lone backslash at the end is kept.
			if( c == '\\' && i + 1 < field.length() )
			{
				c = field.charAt( ++i );
				if( c == 't' ) c = '\t';
				else if( c == 'n' ) c = '\n';
				else if( c == 'r' ) c = '\r';
			}
			text.append( c );
		}
		return text.toString();
	}
	
}
