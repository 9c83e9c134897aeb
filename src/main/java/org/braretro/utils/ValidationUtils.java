/*
 * Offers a single text check for rejecting null or blank values.
 */
package org.braretro.utils;

import org.apache.log4j.Logger;

/**
 * Validation helpers
 */
public class ValidationUtils {
	
	private static Logger logger = Logger.getLogger(ValidationUtils.class);
	private static String className = ValidationUtils.class.getSimpleName();
	@SuppressWarnings("nls")
	private static String logHeader = " MESSAGE BUS DRIVER: "+className+"#";

	/**
	 * Gives false for null, empty or whitespace-only input, so "  " yields false and " a " yields
	 * true.
	 */
	public boolean usableString(String string) {
		return !( string == null || string.trim().isEmpty() );
	}

}
