/*
 * Passes each query from the threading package's SConnectionsTrackerAccessor to
 * SingletonConnectionsTracker, answering publish and consume connection availability by connection
 * id unchanged.
 */
package org.braretro.kernel;

import org.braretro.threading.SConnectionsTrackerAccessor;

final class SConnectionsTrackerAccessorImpl extends SConnectionsTrackerAccessor {

	@Override
	protected boolean isPublishConnectionAvailable(String connId) {
		return SingletonConnectionsTracker.getUniqueInstance().isPublishConnectionAvailable(connId);
	}
	
	@Override
	protected boolean isConsumeConnectionAvailable(String connId) {
		return SingletonConnectionsTracker.getUniqueInstance().isConsumeConnectionAvailable(connId);
	}
	
}
