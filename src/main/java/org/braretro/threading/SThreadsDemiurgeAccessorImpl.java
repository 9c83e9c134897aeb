/*
 * Gives the kernel accessor the demiurge singleton; the first call creates it, starting both
 * connection-check pools.
 */
package org.braretro.threading;

import org.braretro.kernel.SThreadsDemiurgeAccessor;

final class SThreadsDemiurgeAccessorImpl extends SThreadsDemiurgeAccessor {

	@Override
	protected SingletonThreadsDemiurge getUniqueInstanceFacade() {
		return SingletonThreadsDemiurge.getUniqueInstance();
	}

}
