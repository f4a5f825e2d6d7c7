package com.torrivel.io.csv;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads comma separated records, one a line (LF or CR LF). A field in double quotes may hold
 * commas, line breaks and doubled quotes. Empty lines give no record.
 */
public class CSVParser
{
	
	private BufferedReader in;
	
	/**
	 * The bytes are read in the platform's charset.
	 */
	public CSVParser( InputStream in )
	{
		this( new InputStreamReader( in ) );
	}
	
	public CSVParser( Reader in )
	{
		this.in = new BufferedReader( in );
	}
	
	public String[][] getAllValues() throws IOException
	{
		List<String[]> records = new ArrayList<String[]>();
		List<String> fields = new ArrayList<String>();
		StringBuilder field = new StringBuilder();
		boolean quoted = false;
		int c;
		while( ( c = in.read() ) != -1 )
		{
			if( quoted )
			{
				if( c != '"' )
					field.append( (char) c );
				else
				{
					in.mark( 1 );
					if( in.read() == '"' ) field.append( '"' );
					else
					{
						in.reset();
						quoted = false;
					}
				}
			}
			else if( c == '"' )
				quoted = true;
			else if( c == ',' )
			{
				fields.add( field.toString() );
				field.setLength( 0 );
			}
			else if( c == '\n' )
				endRecord( records, fields, field );
			else if( c != '\r' )
				field.append( (char) c );
		}
		endRecord( records, fields, field );
		return records.toArray( new String[records.size()][] );
	}
	
	private static void endRecord( List<String[]> records, List<String> fields, StringBuilder field )
	{
		if( fields.isEmpty() && field.length() == 0 ) return;
		fields.add( field.toString() );
		field.setLength( 0 );
		records.add( fields.toArray( new String[fields.size()] ) );
		fields.clear();
	}
	
}
