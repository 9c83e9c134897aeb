/*
 * Keeps one registered SOExceptionAccessor2 implementation in a volatile static field so package
 * code can build SingletonObjectException instances through it. setDefault stores it once, and
 * getDefault throws IllegalStateException before registration. SingletonThreadsDemiurge throws
 * what the facade methods return.
 */
package org.braretro.threading;

import org.braretro.exceptions.SingletonObjectException;

public abstract class SOExceptionAccessor2 {

	// The registered implementation
	private static volatile SOExceptionAccessor2 DEFAULT;
	
	protected static SOExceptionAccessor2 getDefault(){
		// The volatile field is read once into a local so the null check and the return see the
		// same value.
		SOExceptionAccessor2 result = DEFAULT;
        if (result == null) {
            throw new IllegalStateException("The default SOExceptionAccessor2 is null. That shouldn't happen ever.");
        }
        return result;
	}
	
	public static void setDefault(SOExceptionAccessor2 accessor){
		// A second registration throws. A null argument passes and leaves the slot empty.
		if (DEFAULT != null) {
            throw new IllegalStateException();
        }
 
        DEFAULT = accessor;
	}	
	
	protected SOExceptionAccessor2 (){}
	
	// "real work" method (define here all the "real work" methods that the "outsiders" will need to use)
	// Facades for the exception constructors
	protected abstract SingletonObjectException SingletonObjectExceptionFacade ();
	
	protected abstract SingletonObjectException SingletonObjectExceptionFacade (String message);
	
	/**
	 * SingletonThreadsDemiurge uses this form, passing its class name and StackTraceInfo's current
	 * method name.
	 */
	protected abstract SingletonObjectException SingletonObjectExceptionFacade (String message, String className, String methodName);
	
	protected abstract SingletonObjectException SingletonObjectExceptionFacade (Throwable cause);
	
	protected abstract SingletonObjectException SingletonObjectExceptionFacade (String message, Throwable cause);
	
	protected abstract SingletonObjectException SingletonObjectExceptionFacade (String message, String className, String methodName,
			Throwable cause);
	
	protected abstract SingletonObjectException SingletonObjectExceptionFacade (String message, Throwable cause, boolean enableSuppression,
			boolean writableStackTrace);
	
	protected abstract SingletonObjectException SingletonObjectExceptionFacade (String message, String className, String methodName,
			Throwable cause, boolean enableSuppression, boolean writableStackTrace);
	
}
