package com.torrivel.io;

import com.torrivel.TorrivelDataSet;

/**
 * The datasets a client component sent, and the parameters of a GET.
 */
public interface TorrivelRequest
{
	
	/**
	 * Null when the message had no dataset of that name.
	 */
	public TorrivelDataSet getDataSet( String name );
	public String getParameter( String name );
	
}
