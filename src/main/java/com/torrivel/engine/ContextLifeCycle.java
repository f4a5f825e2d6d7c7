/*
 * Contract for starting a context and registering who is told when it loads.
 */
package com.torrivel.engine;

public interface ContextLifeCycle
{
	
	public void addContextLoadListener( ContextLoadListener loadListener );
	public void start() throws LifeCycleException;
	
}
