package org.braretro.utils;

/**
 * Stack trace helpers for the log lines and exception messages
 */
public final class StackTraceInfo {

	/**
	 * @return the name of the method that calls this one
	 */
	public static String getCurrentMethodName() {
		// Element 0 is this method, element 1 its caller.
		return new Throwable().getStackTrace()[1].getMethodName();
	}

}
