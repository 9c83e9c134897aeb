package org.braretro.utils;

import org.apache.log4j.Logger;
import org.braretro.kernel.KeysAccessor2;
import org.braretro.properties.BoxesDataAccessor;
import org.braretro.properties.KeysAccessor;

/**
 * This class will be enabled as the entry point to load this package
 * accessors
 */
public final class UtilsPackageRegister {
	
	@SuppressWarnings("nls")
	private static String className = UtilsPackageRegister.class.getSimpleName();
	private static Logger logger = Logger.getLogger(UtilsPackageRegister.class);
	@SuppressWarnings("nls")
	private static String logHeader = "MESSAGE BUS DRIVER: " +className+"#: ";
	
	/**
	 * Registers this package's accessor implementations
	 */
	private UtilsPackageRegister() {
		// Installs this package's implementations as the defaults that other packages read through
		// the abstract accessors; it runs once, when the holder's instance is first created.
		BoxesDataAccessor.setDefault( new BoxesDataAccessorImpl() );
		KeysAccessor.setDefault(new KeysAccessorImpl());
		KeysAccessor2.setDefault(new KeysAccessorImpl2());
	};

	/**
	 * Holder class
	 */
	private static class UtilsPackageRegisterHolder {

		/**
		 * The holder idiom defers construction, and thus registration, until the first call to
		 * registerPackageAccessorsImpls, with class-initialisation guaranteeing a single run even
		 * under concurrent first calls.
		 */
		public static final UtilsPackageRegister UNIQUE_INSTANCE = 
				new UtilsPackageRegister();
	}
	/**
	 * Unique instance gateway
	 * @return Unique instance handle
	 */
	public static UtilsPackageRegister registerPackageAccessorsImpls() {
		return  UtilsPackageRegister.UtilsPackageRegisterHolder.UNIQUE_INSTANCE;
	}
	
}
