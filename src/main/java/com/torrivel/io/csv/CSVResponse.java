package com.torrivel.io.csv;

import com.torrivel.io.CommonResponse;

import java.io.IOException;

/**
 * Protocol 1: one record a line ending in CR LF, fields separated by commas. A field holding a
 * comma, a quote or a line break is quoted, with each quote doubled.
 */
public class CSVResponse extends CommonResponse
{
	
	public int identity()
	{
		return 1;
	}
	
	protected byte[] join( String[] fields ) throws IOException
	{
		StringBuilder line = new StringBuilder();
		for( int i = 0; i < fields.length; i++ )
		{
			if( i > 0 ) line.append( ',' );
			String f = fields[i];
			if( f.indexOf( ',' ) < 0 && f.indexOf( '"' ) < 0 && f.indexOf( '\r' ) < 0 && f.indexOf( '\n' ) < 0 )
				line.append( f );
			else
				line.append( '"' ).append( f.replace( "\"", "\"\"" ) ).append( '"' );
		}
		return line.append( "\r\n" ).toString().getBytes( encoding );
	}
	
}
