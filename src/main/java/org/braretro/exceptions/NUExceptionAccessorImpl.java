package org.braretro.exceptions;

import org.braretro.utils.NUExceptionAccessor;

/**
 * This class is the utils-package accessor for NetworkUtilsException.
 */
final class NUExceptionAccessorImpl extends NUExceptionAccessor {

    // Methods.

    @Override
    protected NetworkUtilsException NetworkUtilsExceptionFacade(String message,
                                                                String className,
                                                                String methodName) { 
        // This overload produces the message " className#methodName: message".
        return new NetworkUtilsException(message, className, methodName); 
    }
}
