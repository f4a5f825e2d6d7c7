package com.torrivel.io;

import com.torrivel.TorrivelDataSet;

import java.io.IOException;

/**
 * Answers a client component with datasets, sent in packets.
 */
public interface TorrivelResponse
{
	
	public void addDataSet( TorrivelDataSet dataSet ) throws IOException;
	
	/**
	 * Writes the last packet and flushes the target; the container closes it.
	 */
	public void close() throws IOException;
	
}
