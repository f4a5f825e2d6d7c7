package com.torrivel.db;

import com.torrivel.log.Logger;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The connection pool that db.connector names by default. ServiceHandler creates it with the
 * context's DBProfile.
 */
public class DBConnector
{
	
	private DBProfile profile;
	private Logger logger;
	private final List<TorrivelDBConnection> pool = new ArrayList<TorrivelDBConnection>();
	
	public DBConnector( DBProfile profile )
	{
		this.profile = profile;
	}
	
	public void setLogger( Logger logger )
	{
		this.logger = logger;
	}
	
	/**
	 * Loads db.driver when one is given and opens db.pool.size connections.
	 */
	public void createPool() throws SQLException
	{
		String driver = profile.getDriver();
		if( driver != null && driver.length() > 0 )
		{
			try
			{
				Class.forName( driver );
			}
			catch( ClassNotFoundException e )
			{
				throw new SQLException( "Can not load JDBC driver [" + driver + "]\r\n\t" + e.toString() );
			}
		}
		
		for( int i = 0; i < profile.getPoolSize(); i++ )
			release( open() );
		
		if( logger != null && logger.dbg.loggable() )
			logger.dbg.println( this, pool.size() + " connections are opened to " + profile.getUrl() );
	}
	
	/**
	 * The connection returned last, or a new one when the pool is empty.
	 */
	public TorrivelDBConnection getTorrivelDBConnection() throws SQLException
	{
		synchronized( pool )
		{
			if( !pool.isEmpty() ) return pool.remove( pool.size() - 1 );
		}
		return open();
	}
	
	/**
	 * Keeps the connection while the pool holds fewer than db.pool.size; reports whether it was
	 * kept.
	 */
	boolean release( TorrivelDBConnection connection )
	{
		synchronized( pool )
		{
			if( pool.size() >= profile.getPoolSize() ) return false;
			pool.add( connection );
			return true;
		}
	}
	
	private TorrivelDBConnection open() throws SQLException
	{
		return new TorrivelDBConnection( this,
				DriverManager.getConnection( profile.getUrl(), profile.getUser(), profile.getPassword() ) );
	}
	
}
