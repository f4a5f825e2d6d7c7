package com.torrivel.io;

import com.torrivel.TorrivelDataColumn;
import com.torrivel.TorrivelDataRow;
import com.torrivel.TorrivelDataSet;
import com.torrivel.common.CommonUtil;
import com.torrivel.common.TorrivelLocale;
import com.torrivel.common.TorrivelVariable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Base64;

/**
 * Writes datasets as records and sends them in packets: a 10-byte packet number, a 4-byte body
 * length, then the body. A protocol subclass only turns one record into bytes.
 */
public abstract class CommonResponse implements TorrivelResponse
{
	
	private Object target;
	private boolean compress;
	private boolean firstRowEnable;
	private TorrivelVariable variable;
	private boolean sendColumn;
	private int firstRowSize;
	protected String encoding;
	private ByteArrayOutputStream body = new ByteArrayOutputStream();
	private boolean started;
	private int packets;
	private int rows;
	
	public abstract int identity();
	
	/**
	 * One record, its tag first, as the protocol frames it in this response's encoding.
	 */
	protected abstract byte[] join( String[] fields ) throws IOException;
	
	/**
	 * Forgets the last response.
	 */
	public void initialize( Object target, boolean compress, boolean firstRowEnable, TorrivelVariable variable )
	{
		this.target = target;
		this.compress = compress;
		this.firstRowEnable = firstRowEnable;
		this.variable = variable;
		body.reset();
		started = false;
		packets = 0;
		rows = 0;
	}
	
	public void setSendColumn( boolean sendColumn )
	{
		this.sendColumn = sendColumn;
	}
	
	public void setFirstRowSize( int firstRowSize )
	{
		this.firstRowSize = firstRowSize;
	}
	
	public void setEncoding( String encoding )
	{
		this.encoding = encoding;
	}
	
	public void addDataSet( TorrivelDataSet dataSet ) throws IOException
	{
		start();
		write( new String[]{ "D", dataSet.getName() } );
		TorrivelDataColumn[] columns = dataSet.getDataColumns();
		if( sendColumn )
		{
			for( int i = 0; i < columns.length; i++ )
			{
				TorrivelDataColumn c = columns[i];
				write( new String[]{ "C", c.getColName(), String.valueOf( c.getColType() ), String.valueOf( c.getSize() ),
						String.valueOf( c.getDec() ), String.valueOf( c.getKeyType() ),
						c.getRoundMode() == 0 ? "" : String.valueOf( c.getRoundMode() ) } );
			}
		}
		writeRows( dataSet, columns );
	}
	
	public void close() throws IOException
	{
		start();
		send( -( packets + 1 ) );
	}
	
	/**
	 * The records that open the message: one V record per variable of the context.
	 */
	protected void writeStart() throws IOException
	{
		if( variable == null ) return;
		String[] names = variable.getNames();
		for( int i = 0; i < names.length; i++ )
			write( new String[]{ "V", names[i], variable.getValue( names[i] ) } );
	}
	
	/**
	 * One R record a row. With first-row packets on, packet 1 ends after the first firstRowSize
	 * rows of the response, and the rest of the dataset follows its D record again.
	 */
	protected void writeRows( TorrivelDataSet dataSet, TorrivelDataColumn[] columns ) throws IOException
	{
		int count = dataSet.getDataRowCnt();
		for( int r = 0; r < count; r++ )
		{
			TorrivelDataRow row = dataSet.getDataRow( r );
			String[] fields = new String[ columns.length + 2 ];
			fields[0] = "R";
			fields[1] = String.valueOf( row.getJobType() );
			for( int c = 0; c < columns.length; c++ )
				fields[c + 2] = text( row.getColumnValue( c ) );
			write( fields );
			
			if( firstRowEnable && firstRowSize > 0 && packets == 0 && ++rows == firstRowSize )
			{
				send( 1 );
				if( r + 1 < count ) write( new String[]{ "D", dataSet.getName() } );
			}
		}
	}
	
	protected void write( String[] record ) throws IOException
	{
		body.write( join( record ) );
	}
	
	private void start() throws IOException
	{
		if( started ) return;
		started = true;
		writeStart();
	}
	
	/**
	 * Null is an empty field and a blob stream is Base64 of all its bytes.
	 */
	private static String text( Object value )
	{
		if( value == null ) return "";
		if( !( value instanceof InputStream ) ) return value.toString();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		CommonUtil.copy( (InputStream) value, bytes );
		return Base64.getEncoder().encodeToString( bytes.toByteArray() );
	}
	
	private void send( int number ) throws IOException
	{
		byte[] data = body.toByteArray();
		body.reset();
		if( compress ) data = CommonUtil.compress( data );
		
		ByteArrayOutputStream packet = new ByteArrayOutputStream( data.length + 14 );
		packet.write( CommonUtil.toPacketNumber( number ) );
		packet.write( CommonUtil.int2B( data.length ) );
		packet.write( data );
		packets++;
		
		if( target instanceof Writer )
		{
			Writer writer = (Writer) target;
			writer.write( CommonUtil.byte2Char( packet.toByteArray(), TorrivelLocale.ISO8859_1 ) );
			writer.flush();
		}
		else
		{
			OutputStream out = (OutputStream) target;
			out.write( packet.toByteArray() );
			out.flush();
		}
	}
	
}
