/*
 * Lets the kernel package build MessageBusDriverException, whose constructor is package-private,
 * by overriding the kernel accessor's factory method from inside the exceptions package.
 */
package org.braretro.exceptions;

import org.braretro.kernel.MBDExceptionAccessor;

/**
 * This class is the kernel-package accessor for MessageBusDriverException.
 */
final class MBDExceptionAccessorImpl extends MBDExceptionAccessor {

    // Methods.

    @Override
    protected MessageBusDriverException MessageBusDriverExceptionFacade(String message,
                                                                        String className,
                                                                        String methodName) { 
        // The message becomes className#methodName: message, while CODE stays 0 and both
        // descriptions stay null.
        return new MessageBusDriverException(message, className, methodName); 
    }
}
