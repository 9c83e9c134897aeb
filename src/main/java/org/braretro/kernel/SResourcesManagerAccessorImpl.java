/*
 * Bridges the threading package's accessor to the kernel's resources manager: each open call
 * fetches the singleton and forwards the box code unchanged, letting its exceptions reach the
 * caller.
 */
package org.braretro.kernel;

import org.braretro.exceptions.MessageBusDriverException;
import org.braretro.exceptions.SingletonObjectException;
import org.braretro.threading.SResourcesManagerAccessor;

final class SResourcesManagerAccessorImpl extends SResourcesManagerAccessor {

	
	@Override
	protected void openPublishConnection(String boxCode) throws SingletonObjectException {
		
		SingletonResourcesManager.getUniqueInstance().openPublishConnection(boxCode);
		
	}
	
	
	@Override
	protected void openConsumeConnection(String boxCode) throws SingletonObjectException,  MessageBusDriverException {

		SingletonResourcesManager.getUniqueInstance().openConsumeConnection(boxCode);
				
	}

}
