/*
 * Checked exception for context start-up failures that can carry a nested exception, whose text is
 * appended to the message.
 */
package com.torrivel.engine;

public class LifeCycleException extends Exception
{
	
	private Exception nextException;

	public Exception getNextException()
	{
		return nextException;
	}
	
	public LifeCycleException( String msg )
	{
		super( msg );
	}
	
	public LifeCycleException()
	{
		super();
	}
	
	public LifeCycleException( String msg, Exception nextException )
	{
		super( msg );
		this.nextException = nextException;
	}
	
	/**
	 * Walks nested LifeCycleExceptions to the last one and sets ex there; if the chain ends in
	 * another exception type, e.g. this wrapping an IOException, nothing changes and false is
	 * returned.
	 */
	public synchronized boolean setNextException( Exception ex )
	{
		
		Exception cause = this;
		
		while(    cause instanceof LifeCycleException
				&& ( (LifeCycleException) cause ).nextException != null )
			cause = ( (LifeCycleException) cause ).nextException;
		
		if( cause instanceof LifeCycleException )
		{
			( (LifeCycleException) cause ).nextException = ex;
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public String getMessage()
	{
		if( nextException == null )
			return super.getMessage();
		else
			return super.getMessage() + ";\n  nested exception is: \n\t" + nextException.toString();
	}
	
}
