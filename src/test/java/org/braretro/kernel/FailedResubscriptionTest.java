package org.braretro.kernel;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A subscription that cannot be made again (its results queue is null) does not keep the favorite
 * box from being reconnected after it went down.
 */
public class FailedResubscriptionTest {

	@Test
	public void theFavoriteComesBackPastASubscriptionThatCannotBeMadeAgain() throws Exception {
		BrCastNonDurables broadcast = new MessageBusDriver(Boxes.writeSettings("127.0.0.1-5672")).PubSub().Broadcast().NonDurables();
		// The null results queue makes this subscription one that cannot be made again after the
		// outage.
		broadcast.startPush("test.unusable", null);
		SingletonConnectionsTracker tracker = SingletonConnectionsTracker.getUniqueInstance();
		try {
			Boxes.ctl(5672, "stop_app");
			// Waits up to 10 seconds (100 × 100 ms) for the driver to leave the favorite box.
			for (int i = 0; i < 100 && "127.0.0.1-5672".equals(tracker.getEffectiveConsumeBox()); i++)
				Thread.sleep(100);
		} finally {
			// Restarting in finally keeps a failed wait from leaving the broker down for later
			// tests.
			Boxes.ctl(5672, "start_app");
		}
		// The same 10-second budget applies to the return to the favorite.
		for (int i = 0; i < 100 && !"127.0.0.1-5672".equals(tracker.getEffectiveConsumeBox()); i++)
			Thread.sleep(100);
		assertEquals("127.0.0.1-5672", tracker.getEffectiveConsumeBox());
	}
}
