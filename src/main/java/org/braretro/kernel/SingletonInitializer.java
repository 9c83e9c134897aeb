/*
 * Brings the driver up once in a fixed order: it registers each package's accessor
 * implementations, optionally overrides the properties path, loads the properties cache, then
 * builds the connections tracker, the resources manager and the threads singleton. The work runs
 * in the constructor of a holder-initialized singleton, so it happens on the first initAll call
 * and never again.
 */
package org.braretro.kernel;

import org.apache.log4j.Logger;
import org.braretro.exceptions.ExceptionsPackageRegister;
import org.braretro.properties.PropertiesPackageRegister;
import org.braretro.threading.ThreadingPackageRegister;
import org.braretro.utils.StackTraceInfo;
import org.braretro.utils.UtilsPackageRegister;

final class SingletonInitializer {

	
	private static String className = SingletonInitializer.class.getSimpleName();
	private static Logger logger = Logger.getLogger(SingletonInitializer.class);
	private static String logHeader = "MESSAGE BUS DRIVER: " + className + "#: ";


	/**
	 * This parameter is normally left null.
	 * 
	 * When set through "initAll(String)", it overrides the default paths to the properties 
	 * through {@link KeysAccessor2}.
	 */
	private static String generalRelativePathToProps = null;
	
	
	
	//***************************************************************************************************************
	// Initialization-on-demand holder idiom:
	
	private SingletonInitializer() {

		
		//***************************************************************************************************************
		// We have to load all the required package accessors implementations, first thing.
		PropertiesPackageRegister.registerPackageAccessorsImpls();
		// Registration comes first because the later steps fetch their singletons through an
		// accessor's getDefault, which throws IllegalStateException while no implementation is
		// set.
		ExceptionsPackageRegister.registerPackageAccessorsImpls();
		KernelPackageRegister.registerPackageAccessorsImpls();
		ThreadingPackageRegister.registerPackageAccessorsImpls();
		UtilsPackageRegister.registerPackageAccessorsImpls();
						
		logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() + ": the accessors' implementations should have been loaded.");
		
		
		
		//***************************************************************************************************************
		if ( generalRelativePathToProps != null ) KeysAccessor2.getDefault().overridePathsToProps(generalRelativePathToProps);
		// Forces the properties cache to load before the tracker, whose constructor reads the
		// favorite boxes from it; the path override above must run before this call.
		SPropertiesCacheAccessor.getDefault().getUniqueInstanceFacade();
		logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() + ": the external properties should have been loaded.");
		
		
		
		//***************************************************************************************************************
		SingletonConnectionsTracker.getUniqueInstance();
		logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() + ": the connections tracker should have been loaded.");
		
		
		
		//***************************************************************************************************************
		SingletonResourcesManager.getUniqueInstance();
		logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() + ": the resources manager should have been loaded.");
		
				
		
		//***************************************************************************************************************
		SThreadsDemiurgeAccessor.getDefault().getUniqueInstanceFacade();
		logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() + ": the periodic reconnecter thread should have been scheduled.");
	}
	
	

	private static class SingletonInitializerHolder {

		/**
		 * Initializing this holder runs the constructor exactly once, on first access from either
		 * initAll overload.
		 */
		public final static SingletonInitializer UNIQUE_INSTANCE = new SingletonInitializer();
	}

	
	
	static SingletonInitializer initAll() {
	
		return SingletonInitializerHolder.UNIQUE_INSTANCE;
	}
	


	/**
	 * The path only takes effect if this is the first initAll call; once the holder is
	 * initialized, later calls just overwrite the field and return the existing instance.
	 */
	static SingletonInitializer initAll(String relativePathToProps) {
	
		SingletonInitializer.generalRelativePathToProps = relativePathToProps;
		
		return SingletonInitializerHolder.UNIQUE_INSTANCE;
		
	}

}
