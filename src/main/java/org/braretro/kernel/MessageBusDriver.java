package org.braretro.kernel;

/**
 * <b>What does this class?</b><br>
 * This is the wrapper class, the entry point to the library. It gives access to the PubSub model.
 *
 */
public final class MessageBusDriver  {

	/* Members. */
	
	private PubSub localPubSub = null;
	
	
   /* Constructors. */
	
	/**
	 * Initialises all the singletons of the driver.
	 */
	public MessageBusDriver () {
		
		// Every MessageBusDriver that is constructed calls initAll. Whether repeated calls are
		// safe depends on SingletonInitializer.
		SingletonInitializer.initAll();
		
	}
	
	/**
	 * This constructor will let the user provide a general path to the properties, used when
	 *  initialising all the singletons of the driver.
	 * @param generalPathToProps
	 */
	public MessageBusDriver ( String generalPathToProps ) {
		
		// The given path is passed on as it is, without validation.
		SingletonInitializer.initAll( generalPathToProps );
		
	}
	
	
    /* Methods. */
	
	/**
	 * This method returns the PubSub model.
	 * @return
	 */
	public PubSub PubSub(){
		
		// The instance is created lazily and there is no synchronisation.
		if ( localPubSub != null ){
			return localPubSub;
		}
		
		// Created on the first call only.
		localPubSub = new PubSub();
		
		return localPubSub;
	}
	
	
}
