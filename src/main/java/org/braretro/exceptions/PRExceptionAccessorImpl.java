package org.braretro.exceptions;

import org.braretro.properties.PRExceptionAccessor;

/**
 * This class is the implementation that ExceptionsPackageRegister installs into PRExceptionAccessor.
 */
final class PRExceptionAccessorImpl extends PRExceptionAccessor {
}
