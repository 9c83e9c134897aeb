/*
 * Checked exception with eight package-private constructors, each of which has a forwarder in both
 * SO accessor factories in this package. Forms that take a message either put the fixed header in
 * front of it or format it as "className#methodName: message".
 */
package org.braretro.exceptions;

public final class SingletonObjectException extends Exception {

    // Fields.

    private static final long serialVersionUID = 1L;
    /**
     * Keeps a leading space, so header messages start with a blank, while the location forms start
     * directly with the class name.
     */
    private static final String logHeader = " SingletonObjectException: ";

    // Constructors.

    SingletonObjectException() { 
        super();
    }

    SingletonObjectException(String message) { 
        super(logHeader + message);
    }

    SingletonObjectException(String message, String className, String methodName) { 
        // For example ("no instance", "Registry", "get") gives "Registry#get: no instance",
        // without the header.
        super(className + "#" + methodName + ": " + message);
    }

    SingletonObjectException(Throwable cause) { 
        super(cause);
    }

    SingletonObjectException(String message, Throwable cause) { 
        super(logHeader + message, cause);
    }

    SingletonObjectException(String message, String className, String methodName,
                          Throwable cause) { 
        super(className + "#" + methodName + ": " + message, cause);
    }

    SingletonObjectException(String message, Throwable cause,
    					  boolean enableSuppression, boolean writableStackTrace) { 
        super(logHeader + message, cause, enableSuppression, writableStackTrace);
    }

    SingletonObjectException(String message, String className, String methodName, Throwable cause,
    					     boolean enableSuppression, boolean writableStackTrace) { 
        super(className + "#" + methodName + ": " + message, cause, enableSuppression,
        	  writableStackTrace);
    }
}
