package com.torrivel.db;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A pooled JDBC connection. close hands it back to its DBConnector.
 */
public class TorrivelDBConnection
{
	
	private DBConnector connector;
	private Connection connection;
	
	TorrivelDBConnection( DBConnector connector, Connection connection )
	{
		this.connector = connector;
		this.connection = connection;
	}
	
	public Connection getConnection()
	{
		return connection;
	}
	
	/**
	 * Back to the pool while it holds fewer than db.pool.size, else really closed.
	 */
	public void close() throws SQLException
	{
		if( !connector.release( this ) ) connection.close();
	}
	
}
