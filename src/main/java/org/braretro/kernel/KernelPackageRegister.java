package org.braretro.kernel;

import org.apache.log4j.Logger;
import org.braretro.threading.SConnectionsTrackerAccessor;
import org.braretro.threading.SResourcesManagerAccessor;

/**
 * This class will initialise the public accessors implemented in this package:
 * <ul>
 * <li>Connections Tracker accessor</li>
 * <li>Resources Manager accessor</li>
 * </ul>
 * 
 *
 */
public final class KernelPackageRegister {
	
	
	/* Members. */
	private static String className = KernelPackageRegister.class.getSimpleName();
	/**
	 * The logger is static, so every use of this class writes to the same log category.
	 */
	private static Logger logger = Logger.getLogger( KernelPackageRegister.class );
	
	// We always include the SimpleName of the enclosing class in this literal.
	private static String logHeader = "MESSAGE BUS DRIVER: " + className + "#: ";
	
	/* Constructors. */
	/**
	 * This is a singleton class.
	 */
	private KernelPackageRegister(){
		
		/* For the connections tracker accessor. */
		SConnectionsTrackerAccessor.setDefault( new SConnectionsTrackerAccessorImpl() );
		
		/* For the resources manager accessor. */
		SResourcesManagerAccessor.setDefault( new SResourcesManagerAccessorImpl() );

	}// End of the private constructor.
	
	
	/* Static - private holder. */
	private static class KernelPackageRegisterHolder {
		
		/**
		 * The holder idiom runs the constructor once, lazily and thread-safely, on first access. A
		 * second registration would otherwise trip the accessors' setDefault guards.
		 */
		public static final KernelPackageRegister UNIQUE_INSTANCE = new KernelPackageRegister();
	}
	
	
	/* Method to recover the INSTANCE. */
	/**
	 * Returns the unique instance, registering the accessors on first use.
	 * @return
	 */
	public static KernelPackageRegister registerPackageAccessorsImpls(){
		
		// Calling this method is what triggers the accessor registration. Later calls just return
		// the same instance.
		return  KernelPackageRegisterHolder.UNIQUE_INSTANCE;
		
	}//End of the registerPackageAccessorsImpls method.

}
