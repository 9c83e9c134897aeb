/*
 * Registers, once, the implementation that opens publish and consume connections by box name.
 * getDefault throws IllegalStateException while none is set, and a second setDefault throws too.
 * The two connection-check runnables call it.
 */
package org.braretro.threading;

import org.braretro.exceptions.MessageBusDriverException;
import org.braretro.exceptions.SingletonObjectException;

public abstract class SResourcesManagerAccessor {
	
	// The registered implementation
	private static volatile SResourcesManagerAccessor DEFAULT;
	
	protected static SResourcesManagerAccessor getDefault(){
		SResourcesManagerAccessor result = DEFAULT;
        if (result == null) {
            throw new IllegalStateException("The default SResourcesManagerAccessor is null. That shouldn't happen ever.");
        }
        return result;
	}
	
	public static void setDefault(SResourcesManagerAccessor accessor){
		if (DEFAULT != null) {
            throw new IllegalStateException();
        }
 
        DEFAULT = accessor;
	}	
	
	protected SResourcesManagerAccessor(){}
	
	// "real work" method (define here all the "real work" methods that the "outsiders" will need to use)
	protected abstract void openPublishConnection(String boxName) throws SingletonObjectException;
	/**
	 * The runnables catch any exception from either open method as Exception and log it. The
	 * connection stays down until the next run.
	 */
	protected abstract void openConsumeConnection(String boxName) throws SingletonObjectException, MessageBusDriverException;

}
