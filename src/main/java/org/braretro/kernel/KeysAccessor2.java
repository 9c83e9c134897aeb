package org.braretro.kernel;

/**
 * Accessor of the Keys for the internal Message Bus Driver, decoupled from the rest of the applications, the ones that are linked to it.
 * 
 *
 */
public abstract class KeysAccessor2 {

	/* members. */
	
	// It stays NULL until an implementation is set through setDefault.
	private static volatile KeysAccessor2 DEFAULT = null;
	
	
	/* methods. */
	
	/**
	 * This method returns the implementation of this KeysAccessor2
	 * @return
	 */
	protected static KeysAccessor2 getDefault(){
		
		// The volatile field is read once into a local, so the null check and the return see the
		// same value.
		KeysAccessor2 defaultAccessor = DEFAULT;
		
		// The accessor must be set through setDefault before first use.
		if ( defaultAccessor == null ){
			// Failing fast makes an accessor that was never registered show up at the point of
			// use.
			throw new IllegalStateException( "The default KeysAccessor2 is null. That shouldn't happen never." );
		}
		
		return defaultAccessor;
		
	}// End of the getDefault method.
	
	
	/**
	 * This method will set the implementation of this KeysAccessor2
	 * @param accessor
	 */
	public static void setDefault( KeysAccessor2 accessor ){
		
		// A second set throws, even if the same implementation is passed again. The check and the
		// write are not atomic.
		if ( DEFAULT != null ){
			throw new IllegalStateException();
		}
		
		// Passing null is accepted, and it leaves the accessor unset.
		DEFAULT = accessor;
		
	}// End of the setDefault method.
	
	
	/**
	 * The constructor is protected, so only subclasses can create instances.
	 */
	protected KeysAccessor2(){}
	
	/**
	 * These facades are abstract, so each implementation must supply every one of them.
	 */
	protected abstract String getPath2GeneralPropsFacade();
	
	/**
	 * Subclasses must provide the path to the publish boxes.
	 */
	protected abstract String getPath2PublishBoxesFacade();
	
	/**
	 * Subclasses must provide the path to the consume boxes.
	 */
	protected abstract String getPath2ConsumeBoxesFacade();
	
	/**
	 * This lets a single file path replace the configured property paths.
	 */
	protected abstract void overridePathsToProps( String filePath );
	
}
