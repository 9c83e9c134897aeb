package org.braretro.exceptions;

import org.braretro.kernel.BCExceptionAccessor;

/**
 * This class is the implementation that ExceptionsPackageRegister installs into BCExceptionAccessor.
 */
final class BCExceptionAccessorImpl extends BCExceptionAccessor {
}
