package com.torrivel.io.bin;

import com.torrivel.common.CommonUtil;
import com.torrivel.io.CommonResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Protocol 2: a record is its field count, then each field as its byte length and its bytes.
 */
public class BINResponse extends CommonResponse
{
	
	public int identity()
	{
		return 2;
	}
	
	protected byte[] join( String[] fields ) throws IOException
	{
		ByteArrayOutputStream record = new ByteArrayOutputStream();
		record.write( CommonUtil.int2B( fields.length ) );
		for( int i = 0; i < fields.length; i++ )
		{
			byte[] data = fields[i].getBytes( encoding );
			record.write( CommonUtil.int2B( data.length ) );
			record.write( data );
		}
		return record.toByteArray();
	}
	
}
