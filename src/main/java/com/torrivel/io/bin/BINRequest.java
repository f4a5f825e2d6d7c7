package com.torrivel.io.bin;

import com.torrivel.common.CommonUtil;
import com.torrivel.io.CommonRequest;
import com.torrivel.io.TorrivelDataInputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Protocol 2: a record is its field count, then each field as its byte length and its bytes, all
 * lengths in four bytes. The message ends where the stream ends.
 */
public class BINRequest extends CommonRequest
{
	
	public int identity()
	{
		return 2;
	}
	
	protected String[][] records( TorrivelDataInputStream in ) throws IOException
	{
		List<String[]> records = new ArrayList<String[]>();
		byte[] length = new byte[4];
		while( in.read( length, 0, 1 ) == 1 )
		{
			in.readFully( length, 1, 3 );
			String[] fields = new String[ CommonUtil.b2Int( length ) ];
			for( int i = 0; i < fields.length; i++ )
			{
				in.readFully( length );
				byte[] data = new byte[ CommonUtil.b2Int( length ) ];
				in.readFully( data );
				fields[i] = new String( data, in.getEncoding() );
			}
			records.add( fields );
		}
		return records.toArray( new String[records.size()][] );
	}
	
}
