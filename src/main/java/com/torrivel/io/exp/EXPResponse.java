package com.torrivel.io.exp;

import com.torrivel.io.CommonResponse;

import java.io.IOException;

/**
 * Protocol 3: one record a line (LF), fields separated by TAB, with backslash escapes.
 */
public class EXPResponse extends CommonResponse
{
	
	public int identity()
	{
		return 3;
	}
	
	protected byte[] join( String[] fields ) throws IOException
	{
		StringBuilder line = new StringBuilder();
		for( int i = 0; i < fields.length; i++ )
		{
			if( i > 0 ) line.append( '\t' );
			line.append( fields[i].replace( "\\", "\\\\" ).replace( "\t", "\\t" ).replace( "\n", "\\n" ).replace( "\r", "\\r" ) );
		}
		return line.append( '\n' ).toString().getBytes( encoding );
	}
	
}
