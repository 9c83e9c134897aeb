/*
 * Concrete factory for the kernel package's SOExceptionAccessor. Every override builds a
 * SingletonObjectException from the same arguments and returns it. ExceptionsPackageRegister
 * installs an instance with SOExceptionAccessor.setDefault, and because the exception's
 * constructors are package-private, these forwarders are how code in other packages can get one
 * built.
 */
package org.braretro.exceptions;

import org.braretro.kernel.SOExceptionAccessor;

final class SOExceptionAccessorImpl extends SOExceptionAccessor {

    // Methods.

    @Override
    protected SingletonObjectException SingletonObjectExceptionFacade() { 
        // Gives an exception whose getMessage is null, since Throwable's no-argument constructor
        // leaves the message unset.
        return new SingletonObjectException(); 
    }

    @Override
    protected SingletonObjectException SingletonObjectExceptionFacade(String message) { 
        // No argument is checked here; a null message is concatenated after the "
        // SingletonObjectException: " header as the text "null".
        return new SingletonObjectException(message); 
    }

    @Override
    protected SingletonObjectException SingletonObjectExceptionFacade(String message,
                                                                      String className,
                                                                      String methodName) { 
        return new SingletonObjectException(message, className, methodName); 
    }

    @Override
    protected SingletonObjectException SingletonObjectExceptionFacade(Throwable cause) { 
        // getMessage then returns the cause's toString, or null when the cause is null, as
        // Throwable(Throwable) defines.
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
        // For example ("lost", "Pool", "get", ioe) gives the message "Pool#get: lost", with ioe
        // kept as the cause.
        return new SingletonObjectException(message, className, methodName, cause);
    }

    @Override
    protected SingletonObjectException SingletonObjectExceptionFacade(String message,
                                                                      Throwable cause,
                                                                      boolean enableSuppression,
                                                                      boolean writableStackTrace) { 
        // The message still gets the fixed header, while the two flags control suppression and
        // stack-trace capture.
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
