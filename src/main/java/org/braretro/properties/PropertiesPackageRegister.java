/*
 * Installs this package's two cache accessor implementations into the kernel and threading
 * packages exactly once, when registerPackageAccessorsImpls first triggers the holder class to
 * initialise.
 */
package org.braretro.properties;

import org.apache.log4j.Logger;
import org.braretro.kernel.SPropertiesCacheAccessor;
import org.braretro.threading.SPropertiesCacheAccessor2;

public final class PropertiesPackageRegister 
{
	/**
	 * For logging purposes
	 */
	private static String className = PropertiesPackageRegister.class.getSimpleName();
	private static Logger logger  = Logger.getLogger(PropertiesPackageRegister.class);
	private static String logHeader = "MESSAGE BUS DRIVER: " + className + "#: ";
	
	/**
	 * Private constructor
	 */
	private PropertiesPackageRegister()
	{
		SPropertiesCacheAccessor.setDefault(new SPropertiesCacheAccessorImpl());
		
		SPropertiesCacheAccessor2.setDefault(new SPropertiesCacheAccessor2Impl());
	}
	
	private static class PropertiesPackageRegisterHolder
	  {
		public final static PropertiesPackageRegister UNIQUE_INSTANCE = new PropertiesPackageRegister();
	  }
	
	/**
	 * Later calls only return the same instance, so the installs never run twice.
	 */
	public static PropertiesPackageRegister registerPackageAccessorsImpls()
	{
		return PropertiesPackageRegisterHolder.UNIQUE_INSTANCE;
	}
}
