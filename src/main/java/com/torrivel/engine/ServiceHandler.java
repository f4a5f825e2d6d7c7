/*
 * Base for service handlers that receive their context through contextLoaded and open database
 * connections from a connector shared by every handler. contextLoaded stores the context and
 * copies its first-row size. getDBConnection then reads the DB profile and logger from that
 * context, so it must not run before a context has been delivered. The first successful
 * getDBConnection builds the connector by reflection from the profile's connector class name and
 * creates its pool, and later calls from any handler reuse it.
 */
package com.torrivel.engine;

import com.torrivel.TorrivelContext;
import com.torrivel.Service;
import com.torrivel.db.DBConnector;
import com.torrivel.db.DBProfile;
import com.torrivel.db.TorrivelDBConnection;
import com.torrivel.log.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

public abstract class ServiceHandler implements Service, ContextLoadListener
{
	
	protected TorrivelContext m_torrivelContext;
	private int firstRowSize;
	private String serviceName;
	/**
	 * Static and set only after createPool succeeds, so a failed initialization leaves it null and
	 * the next call tries again; the profile of whichever context gets here first decides it.
	 */
	private static DBConnector dbConnector;
	
	public void setFirstRowSize( int firstRowSize )
	{
		if( this.firstRowSize != firstRowSize ) this.firstRowSize = firstRowSize;
	}
	
	public synchronized TorrivelDBConnection getDBConnection() throws SQLException
	{

		DBProfile dbProfile = m_torrivelContext.getDBProfile();
		
		// The connector is static, so the class, not this handler, guards its creation.
		synchronized( ServiceHandler.class )
		{
			if( dbConnector == null )
			{
			
				String dbObjectName = dbProfile.getConnector();
				if( dbObjectName == null ) throw new SQLException( "DBConnector specified in properties file is absent" );
			
				Logger logger = m_torrivelContext.getLogger();
			
				try
				{
					Class dbObjectClass = Class.forName( dbObjectName.trim() );
					// getConstructor matches parameter types exactly, so the connector class needs
					// a public constructor declared with the profile's runtime class, not a
					// supertype.
					Constructor dbObjectConstructor = dbObjectClass.getConstructor( new Class[]{ dbProfile.getClass() } );
					DBConnector connector = (DBConnector) dbObjectConstructor.newInstance( new Object[]{ dbProfile } );
				
					connector.setLogger( logger );
				
					if( logger != null ) logger.msg.println( this, "Database connection pool is initializing..." );
				
					try
					{
						connector.createPool();
					}
					catch( SQLException e )
					{
						if( logger != null )
							logger.msg.println( this, "Failed to initialize connection pool. Please make sure error message!" );
						// The pool's own SQLException passes through unchanged, unlike the
						// reflection failures below, which are wrapped.
						throw e;
					}
				
					if( logger != null ) logger.msg.println( this, "Database connection pool initialization is completed!" );
				
					dbConnector = connector;
				
				}
				catch( ClassNotFoundException e )
				{
					throw new SQLException( "TorrivelDBConnection is not available in this edition. " +
							"or check [db.connector] value in the properties file.\r\n\t" + e.toString() );
				}
				catch( NoSuchMethodException e )
				{
					throw new SQLException( "Can not make DBConnector Object! - invalid Constructor\r\n\t" + e.toString() );
				}
				catch( InstantiationException e )
				{
					throw new SQLException( "Can not crate new DBConnector Object!\r\n\t" + e.toString() );
				}
				catch( IllegalAccessException e )
				{
					throw new SQLException( "Can not access DBConnector class!\r\n\t" + e.toString() );
				}
				catch( InvocationTargetException e )
				{
					// The constructor's own failure is inside this exception, so its full stack
					// trace goes into the message.
					StringWriter writer = new StringWriter();
					e.printStackTrace( new PrintWriter( writer ) );
				
					throw new SQLException( "Can not invocate DBConnector Object!\r\n\t" +
							writer.toString() );
				}
			}
		}
		
		return dbConnector.getTorrivelDBConnection();
		
	}
	
	public void setServiceName( String name )
	{
		if( this.serviceName != name ) this.serviceName = name;
	}
	
	public int getFirstRowSize()
	{
		return firstRowSize;
	}
	
	public TorrivelContext getContext()
	{
		return m_torrivelContext;
	}
	
	public String getServiceName()
	{
		return serviceName;
	}
	
	public void contextLoaded( TorrivelContext torrivelContext )
	{
		m_torrivelContext = torrivelContext;
		setFirstRowSize( m_torrivelContext.getFirstRowSize() );
	}
	
}
