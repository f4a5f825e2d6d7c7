/*
 * Callback that receives a context once its start has finished loading it.
 */
package com.torrivel.engine;

import com.torrivel.TorrivelContext;

public interface ContextLoadListener
{
	
	public void contextLoaded( TorrivelContext torrivelContext );
	
}
