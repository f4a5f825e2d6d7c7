package com.torrivel.io;

import com.torrivel.TorrivelDataColumn;
import com.torrivel.TorrivelDataRow;
import com.torrivel.TorrivelDataSet;
import com.torrivel.common.TorrivelLocale;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Turns the records of a message into datasets. A protocol subclass only splits the stream into
 * records: D opens or continues a dataset, C adds a column to it, R adds a row.
 */
public abstract class CommonRequest implements TorrivelRequest
{
	
	private Map<String, TorrivelDataSet> dataSets = new HashMap<String, TorrivelDataSet>();
	private Map<String, String> params = new HashMap<String, String>();
	
	public abstract int identity();
	
	/**
	 * Every record of the message, each a list of text fields with its tag first.
	 */
	protected abstract String[][] records( TorrivelDataInputStream in ) throws IOException;
	
	/**
	 * Forgets the last request.
	 */
	public void initialize()
	{
		dataSets.clear();
		params.clear();
	}
	
	/**
	 * Keeps the first value of each parameter. The container decoded it as ISO8859_1, so its
	 * bytes are decoded again with charset.
	 */
	public void resolveQueryString( Map query, String charset ) throws IOException
	{
		for( Iterator it = query.entrySet().iterator(); it.hasNext(); )
		{
			Map.Entry entry = (Map.Entry) it.next();
			String[] values = (String[]) entry.getValue();
			if( values != null && values.length > 0 && values[0] != null )
				params.put( (String) entry.getKey(), new String( values[0].getBytes( TorrivelLocale.ISO8859_1 ), charset ) );
		}
	}
	
	public String getParameter( String name )
	{
		return params.get( name );
	}
	
	public TorrivelDataSet getDataSet( String name )
	{
		return dataSets.get( name );
	}
	
	public void parse( TorrivelDataInputStream in ) throws IOException
	{
		TorrivelDataSet dataSet = null;
		String[][] records = records( in );
		for( int i = 0; i < records.length; i++ )
		{
			String[] record = records[i];
			if( "D".equals( record[0] ) )
			{
				// a D whose name is already open continues that dataset
				dataSet = dataSets.get( record[1] );
				if( dataSet == null )
				{
					dataSet = new TorrivelDataSet( record[1] );
					dataSets.put( record[1], dataSet );
				}
			}
			else if( "C".equals( record[0] ) )
			{
				char round = record[6].length() == 0 ? (char) 0 : record[6].charAt( 0 );
				dataSet.addDataColumn( new TorrivelDataColumn( record[1], Integer.parseInt( record[2] ),
						Integer.parseInt( record[3] ), Integer.parseInt( record[4] ), Integer.parseInt( record[5] ), round ) );
			}
			else if( "R".equals( record[0] ) )
			{
				TorrivelDataColumn[] columns = dataSet.getDataColumns();
				TorrivelDataRow row = new TorrivelDataRow( Integer.parseInt( record[1] ), columns.length );
				for( int c = 0; c < columns.length; c++ )
					row.addColumnValue( value( columns[c].getColType(), record[c + 2] ) );
				dataSet.addDataRow( row );
			}
		}
	}
	
	/**
	 * A TB_SEC_* type is read as its plain type. An empty field is null for INT, DECIMAL and BLOB.
	 */
	private static Object value( int type, String text )
	{
		if( type >= TorrivelDataColumn.TB_SECURITY ) type -= TorrivelDataColumn.TB_SECURITY;
		if( type != TorrivelDataColumn.TB_INT && type != TorrivelDataColumn.TB_DECIMAL && type != TorrivelDataColumn.TB_BLOB )
			return text;
		if( text.length() == 0 ) return null;
		if( type == TorrivelDataColumn.TB_INT ) return Integer.valueOf( text );
		if( type == TorrivelDataColumn.TB_DECIMAL ) return Double.valueOf( text );
		return new ByteArrayInputStream( Base64.getDecoder().decode( text ) );
	}
	
}
