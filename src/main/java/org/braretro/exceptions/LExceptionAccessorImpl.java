package org.braretro.exceptions;

import org.braretro.kernel.LExceptionAccessor;

/**
 * This class is the implementation that ExceptionsPackageRegister installs into LExceptionAccessor.
 */
final class LExceptionAccessorImpl extends LExceptionAccessor {
}
