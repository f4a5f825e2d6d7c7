/*
 * Holds one configuration per domain name, filled from that domain's properties file and handed to
 * a single load listener. newLifeCycle is the only way to obtain an instance, and it returns the
 * same object for a repeated domain. start locates the file and, when a load is due, lets
 * TorrivelProperties write the values through the ContextSetter methods. It then notifies the
 * listener with this object as its TorrivelContext.
 */
package com.torrivel.engine;

import com.torrivel.TorrivelContext;
import com.torrivel.common.CommonUtil;
import com.torrivel.common.TorrivelLocale;
import com.torrivel.common.TorrivelProperties;
import com.torrivel.common.TorrivelVariable;
import com.torrivel.db.DBProfile;
import com.torrivel.log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class StandardContext implements ContextSetter, TorrivelContext, ContextLifeCycle
{
	
	private String domain;
	private Logger logger;
	private DBProfile dbProfile;
	private int poolSize;
	private int responseProtocol;
	private int requestProtocol;
	private long creationTime;
	private boolean sendHeader;
	private int firstRowSize;
	private TorrivelLocale locale;
	private boolean enableCompress;
	/**
	 * Only one listener is kept; addContextLoadListener replaces any earlier one.
	 */
	private ContextLoadListener loadListener;
	private TorrivelVariable variable;
	/**
	 * Shared by all domains; newLifeCycle locks it so the check and put happen together, and two
	 * threads asking for the same new domain get one instance.
	 */
	private static Map contexts = new HashMap();
	
	public void setDBProfile( DBProfile dbProfile )
	{
		this.dbProfile = dbProfile;
	}
	
	public int getFirstRowSize()
	{
		return firstRowSize;
	}
	
	public boolean enableCompress()
	{
		return enableCompress;
	}
	
	public TorrivelLocale getLocale()
	{
		return locale;
	}
	
	private StandardContext( String configDomain )
	{
		domain = configDomain;
	}
	
	public void setLocale( TorrivelLocale locale )
	{
		this.locale = locale;
	}
	
	public void setTorrivelVariable( TorrivelVariable variable )
	{
		this.variable = variable;
	}
	
	public void setEnableCompress( boolean enableCompress )
	{
		this.enableCompress = enableCompress;
	}
	
	public Logger getLogger()
	{
		return logger;
	}
	
	public int getPoolSize()
	{
		return poolSize;
	}
	
	public void setSendHeader( boolean sendHeader )
	{
		this.sendHeader = sendHeader;
	}

	public void setRequestProtocol( int protocol )
	{
		requestProtocol = protocol;
	}
	
	public void setLogger( Logger logger )
	{
		this.logger = logger;
	}
	
	public String getDomain()
	{
		return domain;
	}

	public void setResponseProtocol( int protocol )
	{
		responseProtocol = protocol;
	}

	public int getRequestProtocol()
	{
		return requestProtocol;
	}

	public void setFirstRowSize( int firstRowSize )
	{
		this.firstRowSize = firstRowSize;
	}

	public long getCreationTime()
	{
		return creationTime;
	}
	
	public DBProfile getDBProfile()
	{
		return dbProfile;
	}
	
	public static ContextLifeCycle newLifeCycle( String configDomain )
	{
		synchronized( contexts )
		{
			if( contexts.containsKey( configDomain ) )
				return (ContextLifeCycle) contexts.get( configDomain );
			
			contexts.put( configDomain, new StandardContext( configDomain ) );
			return (ContextLifeCycle) contexts.get( configDomain );
		}
	}
	
	/**
	 * Starts the "default" domain's context and prints the stack trace if that fails.
	 */
	public static void main( String args[] )
	{
		try
		{
			ContextLifeCycle context = StandardContext.newLifeCycle( "default" );
			context.start();
		}
		catch( LifeCycleException e )
		{
			e.printStackTrace();
		}
	}

	public void setCreationTime( long creationTime )
	{
		this.creationTime = creationTime;
	}

	public int getResponseProtocol()
	{
		return responseProtocol;
	}

	/**
	 * Synchronized so two starts of the same domain do not load the file at the same time.
	 */
	public synchronized void start() throws LifeCycleException
	{
		
		String torrivelHome = null;
		try
		{
			torrivelHome = CommonUtil.installDir();
		}
		catch( IOException e )
		{
			throw new LifeCycleException( "Failed to get Torrivel installation directory", e );
		}
		
		String configDomain = getDomain();
		
		String fileName = configDomain + ".properties";
		// The install directory is joined without a separator, so it must end with one, e.g.
		// "/opt/torrivel/" + "config/".
		File configFile = new File( torrivelHome + "config/", fileName );
		// With a stored time of 1000 and a file time of 2000 the file is reloaded; if both are
		// 2000 the load is skipped, but the listener below is still called.
		long lastModified = getCreationTime();
		
		// reload the properties when never loaded or the file changed since
		if( lastModified < configFile.lastModified() || lastModified == 0 )
		{
			TorrivelProperties prop = new TorrivelProperties( configFile );
			prop.setContextSetter( this );
			prop.contextChanged();
			String prefix = "TorrivelContext [" + getDomain() + "] is ";
			// getLogger is called only after contextChanged, so a logger must be set by then,
			// otherwise this throws a NullPointerException.
			if( lastModified == 0 ) getLogger().msg.println( this, prefix + "initialized for the first time." );
			else getLogger().msg.println( this, prefix + "reloaded." );
		}
		
		// Runs on every start, whether or not a reload happened, so the listener sees the current
		// values each time.
		if( loadListener != null ) loadListener.contextLoaded( this );
		
	}

	public void setPoolSize( int poolSize )
	{
		this.poolSize = poolSize;
	}

	public TorrivelVariable getTorrivelVariable()
	{
		return variable;
	}
	
	public boolean isSendHeader()
	{
		return sendHeader;
	}

	public void addContextLoadListener( ContextLoadListener loadListener )
	{
		this.loadListener = loadListener;
	}

}
