/*
 * Concrete factory installed into the threading package's SOExceptionAccessor2. Each of its eight
 * overrides passes its arguments unchanged to the matching package-private
 * SingletonObjectException constructor and returns the new exception. Because the class is
 * package-private, ExceptionsPackageRegister creates it and installs it with
 * SOExceptionAccessor2.setDefault.
 */
package org.braretro.exceptions;

import org.braretro.threading.SOExceptionAccessor2;

/**
 * Mirrors SOExceptionAccessorImpl override for override; the only difference is the base class it
 * extends, so a new constructor overload needs a forwarder in each class that should offer it.
 */
final class SOExceptionAccessor2Impl extends SOExceptionAccessor2 {

    // Methods.

    @Override
    protected SingletonObjectException SingletonObjectExceptionFacade() { 
        // Each call builds a new exception, and the stack trace is captured at that moment, so its
        // top frame is this factory method rather than the code that asked for the exception.
        return new SingletonObjectException(); 
    }

    @Override
    protected SingletonObjectException SingletonObjectExceptionFacade(String message) { 
        return new SingletonObjectException(message); 
    }

    @Override
    protected SingletonObjectException SingletonObjectExceptionFacade(String message,
                                                                      String className,
                                                                      String methodName) { 
        // The message comes out as "className#methodName: message", with no leading space, unlike
        // NetworkUtilsException.
        return new SingletonObjectException(message, className, methodName); 
    }

    @Override
    protected SingletonObjectException SingletonObjectExceptionFacade(Throwable cause) { 
        return new SingletonObjectException(cause);
    }

    @Override
    protected SingletonObjectException SingletonObjectExceptionFacade(String message,
                                                                      Throwable cause) { 
        return new SingletonObjectException(message, cause); 
    }

    @Override
    protected SingletonObjectException SingletonObjectExceptionFacade(String message,
                                                                      String className,
                                                                      String methodName,
                                                                      Throwable cause) { 
        return new SingletonObjectException(message, className, methodName, cause);
    }

    @Override
    protected SingletonObjectException SingletonObjectExceptionFacade(String message,
                                                                      Throwable cause,
                                                                      boolean enableSuppression,
                                                                      boolean writableStackTrace) { 
        // The flags go straight to Throwable: false for enableSuppression makes addSuppressed do
        // nothing, and false for writableStackTrace leaves the stack trace empty.
        return new SingletonObjectException(message, cause, enableSuppression, writableStackTrace);
    }

    @Override
    protected SingletonObjectException SingletonObjectExceptionFacade(String message,
                                                                      String className,
                                                                      String methodName,
                                                                      Throwable cause,
                                                                      boolean enableSuppression,
                                                                      boolean writableStackTrace) { 
        return new SingletonObjectException(message, className, methodName, cause, enableSuppression,
        				                    writableStackTrace);
    }
}
