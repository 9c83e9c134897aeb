package org.braretro.exceptions;

import org.braretro.properties.MBDExceptionAccessorB;

/**
 * This class is the implementation that ExceptionsPackageRegister installs into MBDExceptionAccessorB.
 */
final class MBDExceptionAccessorImplB extends MBDExceptionAccessorB {
}
