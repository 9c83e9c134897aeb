package org.braretro.threading;

import org.apache.log4j.Logger;
import org.braretro.kernel.SThreadsDemiurgeAccessor;

/**
 * Registers this package's accessor implementations with the kernel exactly once.
 */
public final class ThreadingPackageRegister {

	private static String className = ThreadingPackageRegister.class.getSimpleName();
	
	private static Logger logger = Logger.getLogger(ThreadingPackageRegister.class);
	private static String logHeader = "MESSAGE BUS DRIVER: " + className + "#: ";		
	
	/**
	 * Runs once through the holder; SThreadsDemiurgeAccessor may throw if another implementation
	 * is already registered.
	 */
	private ThreadingPackageRegister(){
		// REGISTER EVERYTHING FROM THIS PACKAGE
		SThreadsDemiurgeAccessor.setDefault(new SThreadsDemiurgeAccessorImpl());
	}
	
	// Initialization on demand holder
	private static class ThreadingPackageRegisterHolder{
		public static final ThreadingPackageRegister UNIQUE_INSTANCE = new ThreadingPackageRegister();
	}	
	
	/* calling this method the first time initializes the holder class, which registers the accessor implementations
	 * of this package */
	public static ThreadingPackageRegister registerPackageAccessorsImpls (){
		// Only the first call triggers registration; later calls return the same instance and do
		// nothing else.
		return ThreadingPackageRegisterHolder.UNIQUE_INSTANCE;
	}	
	
}
