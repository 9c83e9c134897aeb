/*
 * Checked exception with package-private constructors, so only code in this package can build it.
 * Each form that takes a message adds a prefix: either the fixed driver header, or a leading space
 * followed by "className#methodName: ".
 */
package org.braretro.exceptions;

public final class NetworkUtilsException extends Exception {

    // Fields.

    private static final long serialVersionUID = 1L;
    private static final String logHeader = " MESSAGE BUS DRIVER: "
                                            + "NetworkUtilsException: ";

    // Constructors.

    NetworkUtilsException() { 
        super();
    }

    NetworkUtilsException(String message) { 
        // For example, "timeout" becomes " MESSAGE BUS DRIVER: NetworkUtilsException: timeout".
        super(logHeader + message);
    }

    NetworkUtilsException(String message, String className, String methodName) { 
        // A null className or methodName is concatenated as the text "null" instead of failing.
        super(" " + className + "#" + methodName + ": " + message);
    }

    NetworkUtilsException(Throwable cause) { 
        // With only a cause, Throwable's default message applies, which is the cause's toString,
        // and no header is added.
        super(cause);
    }

    NetworkUtilsException(String message, Throwable cause) { 
        super(logHeader + message, cause);
    }

    NetworkUtilsException(String message, String className, String methodName,
                          Throwable cause) { 
        super(" " + className + "#" + methodName + ": " + message, cause);
    }

    NetworkUtilsException(String message, Throwable cause,
    					  boolean enableSuppression, boolean writableStackTrace) { 
        super(logHeader + message, cause, enableSuppression, writableStackTrace);
    }

    NetworkUtilsException(String message, String className, String methodName, Throwable cause,
    					  boolean enableSuppression, boolean writableStackTrace) { 
        super(" " + className + "#" + methodName + ": " + message, cause, enableSuppression,
        	  writableStackTrace);
    }
}
