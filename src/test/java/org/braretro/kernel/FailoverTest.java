package org.braretro.kernel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * A subscription on the favorite box lives on through the other box while the favorite is down,
 * and moves back once the driver has reconnected to the favorite on its own.
 */
public class FailoverTest {

	@Test
	public void theSubscriptionFailsOverAndComesBack() throws Exception {
		BrCastNonDurables broadcast = new MessageBusDriver(Boxes.writeSettings("127.0.0.1-5672")).PubSub().Broadcast().NonDurables();
		LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<byte[]>();
		broadcast.startPush("test.failover", queue);
		broadcast.basicSend("test.failover", "before".getBytes("UTF-8"));
		assertArrayEquals("before".getBytes("UTF-8"), queue.poll(5, TimeUnit.SECONDS));
		try {
			Boxes.ctl(5672, "stop_app");
			// Sends repeat because the switch to the other box takes time, and earlier sends may
			// be lost.
			assertArrayEquals("during".getBytes("UTF-8"), Boxes.sendUntilArrival(broadcast, "test.failover", "during", queue));
		} finally {
			// In finally so the node comes back even if the failover assertion fails, leaving it
			// up for later tests.
			Boxes.ctl(5672, "start_app");
		}
		SingletonConnectionsTracker tracker = SingletonConnectionsTracker.getUniqueInstance();
		// Waits up to ten seconds, 100 polls of 100 ms, for the reconnect thread, which these
		// settings run every second.
		for (int i = 0; i < 100 && !"127.0.0.1-5672".equals(tracker.getEffectiveConsumeBox()); i++)
			Thread.sleep(100);
		assertEquals("127.0.0.1-5672", tracker.getEffectiveConsumeBox());
		// Drops late copies of during before checking delivery through the favorite.
		queue.clear();
		assertArrayEquals("after".getBytes("UTF-8"), Boxes.sendUntilArrival(broadcast, "test.failover", "after", queue));
	}

	@Test
	public void aDuplicateConnectionIsClosedAndTheStoredOneKept() throws Exception {
		new MessageBusDriver(Boxes.writeSettings("127.0.0.1-5672"));
		SingletonResourcesManager manager = SingletonResourcesManager.getUniqueInstance();
		SingletonConnectionsTracker tracker = SingletonConnectionsTracker.getUniqueInstance();
		manager.openPublishConnection("box5672");
		manager.openConsumeConnection("box5672");
		assertTrue(tracker.isPublishConnectionAvailable("127.0.0.1-5672"));
		assertTrue(tracker.isConsumeConnectionAvailable("127.0.0.1-5672"));
		assertTrue(manager.getPublishConnection("127.0.0.1-5672").isOpen());
		assertTrue(manager.getConsumeConnection("127.0.0.1-5672").isOpen());
	}
}
