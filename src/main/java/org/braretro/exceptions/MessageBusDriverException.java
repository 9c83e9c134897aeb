package org.braretro.exceptions;

/**
 * The exception the kernel hands to the user app. It carries the code and both descriptions of
 * the org.braretro.errors.Errors constant that tells what failed. Its constructor is
 * package-private, so other packages create it through MBDExceptionAccessor.
 */
public final class MessageBusDriverException extends Exception {

    // Fields.

    private static final long serialVersionUID = 1L;

    /**
     * The constructor sets none of these three fields, so CODE stays 0 and both descriptions stay
     * null until something assigns them.
     */
    public int CODE;
    public String SHORT_DESCRIPTION = null;
    public String LONG_DESCRIPTION = null;

    // Constructors.

    MessageBusDriverException(String message, String className, String methodName) { 
        // For example, message "x", className "C" and methodName "m" give "C#m: x".
        super(className + "#" + methodName + ": " + message);
    }
}
