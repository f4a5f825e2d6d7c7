/*
 * Holds a context's db.* settings as TorrivelProperties built them; DBConnector uses the pool size
 * both as the number of connections opened at start and as the most it keeps.
 */
package com.torrivel.db;

/**
 * The db.* values of a context's properties file.
 */
public class DBProfile
{
	
	private String connector;
	private String driver;
	private String url;
	private String user;
	private String password;
	private int poolSize;
	
	public DBProfile( String connector, String driver, String url, String user, String password, int poolSize )
	{
		this.connector = connector;
		this.driver = driver;
		this.url = url;
		this.user = user;
		this.password = password;
		this.poolSize = poolSize;
	}
	
	public String getConnector()
	{
		return connector;
	}
	
	public String getDriver()
	{
		return driver;
	}
	
	public String getUrl()
	{
		return url;
	}
	
	public String getUser()
	{
		return user;
	}
	
	public String getPassword()
	{
		return password;
	}
	
	public int getPoolSize()
	{
		return poolSize;
	}
	
}
