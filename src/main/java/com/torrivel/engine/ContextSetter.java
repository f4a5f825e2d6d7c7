package com.torrivel.engine;

import com.torrivel.common.TorrivelLocale;
import com.torrivel.common.TorrivelVariable;
import com.torrivel.db.DBProfile;
import com.torrivel.log.Logger;

/**
 * Write side of a context; StandardContext hands itself to TorrivelProperties so the properties file
 * fills these values. start treats a creation time of zero as never loaded.
 */
public interface ContextSetter
{
	
	public void setLogger( Logger logger );
	public void setDBProfile( DBProfile dbProfile );
	public void setCreationTime( long time );
	public void setPoolSize( int size );
	public void setRequestProtocol( int protocol );
	public void setResponseProtocol( int protocol );
	public void setSendHeader( boolean bool );
	public void setLocale( TorrivelLocale locale );
	public void setTorrivelVariable( TorrivelVariable torrivelVariable );
	public void setFirstRowSize( int max );
	public void setEnableCompress( boolean use );
	
}
