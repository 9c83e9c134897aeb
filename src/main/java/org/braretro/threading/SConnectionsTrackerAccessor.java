package org.braretro.threading;

/**
 * Static slot for one tracker implementation, set once from outside and read by the connection
 * manager tasks in this package.
 */
public abstract class SConnectionsTrackerAccessor {
	
	// The registered implementation
	private static volatile SConnectionsTrackerAccessor DEFAULT;
	
	/**
	 * Reads the volatile field once into a local so the null check and the return see the same
	 * value.
	 */
	protected static SConnectionsTrackerAccessor getDefault(){
		SConnectionsTrackerAccessor result = DEFAULT;
        if (result == null) {
            throw new IllegalStateException("The default SConnectionsTrackerAccessor is null. That shouldn't happen ever.");
        }
        return result;
	}
	
	/**
	 * A second registration throws IllegalStateException and keeps the first; registering null
	 * leaves the slot open.
	 */
	public static void setDefault(SConnectionsTrackerAccessor accessor){
		if (DEFAULT != null) {
            throw new IllegalStateException();
        }
 
        DEFAULT = accessor;
	}	
	
	protected SConnectionsTrackerAccessor(){}
	
	// "real work" method (define here all the "real work" methods that the "outsiders" will need to use)
	protected abstract boolean isPublishConnectionAvailable(String connId);
	protected abstract boolean isConsumeConnectionAvailable(String connId);
	
}
