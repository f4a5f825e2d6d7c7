/*
 * Reads protocol 1 requests by decoding the body with the stream's encoding and letting CSVParser
 * split it into records for CommonRequest.parse.
 */
package com.torrivel.io.csv;

import com.torrivel.io.CommonRequest;
import com.torrivel.io.TorrivelDataInputStream;

import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Protocol 1: one record a line, fields separated by commas.
 */
public class CSVRequest extends CommonRequest
{
	
	public int identity()
	{
		return 1;
	}
	
	protected String[][] records( TorrivelDataInputStream in ) throws IOException
	{
		return new CSVParser( new InputStreamReader( in, in.getEncoding() ) ).getAllValues();
	}
	
}
