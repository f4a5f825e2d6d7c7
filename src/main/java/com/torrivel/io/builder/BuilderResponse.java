package com.torrivel.io.builder;

import com.torrivel.TorrivelDataColumn;
import com.torrivel.TorrivelDataSet;
import com.torrivel.io.csv.CSVResponse;

import java.io.IOException;

/**
 * Answers a design tool that asks a service for the layout of its datasets (a GET whose
 * HeaderInfo is "2"): the S record with the service name, the V records, and each dataset's D and
 * C records, whatever send.header says, with no rows.
 */
public class BuilderResponse extends CSVResponse
{
	
	private String serviceName;
	
	public int identity()
	{
		return 9;
	}
	
	public void setServiceName( String serviceName )
	{
		this.serviceName = serviceName;
	}
	
	public void setSendColumn( boolean sendColumn )
	{
		super.setSendColumn( true );
	}
	
	protected void writeStart() throws IOException
	{
		write( new String[]{ "S", serviceName } );
		super.writeStart();
	}
	
	protected void writeRows( TorrivelDataSet dataSet, TorrivelDataColumn[] columns )
	{
	}
	
}
