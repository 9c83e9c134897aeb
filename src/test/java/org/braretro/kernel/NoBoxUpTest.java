package org.braretro.kernel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;

/**
 * A subscription asked for while no box is up gets a temporary tag, and is made for real by the
 * reconnect thread once a box comes up.
 */
public class NoBoxUpTest {

	@Test
	public void theTemporarySubscriptionIsMadeOnceABoxComesUp() throws Exception {
		try {
			// Both brokers are stopped before the driver is built, so startPush can only return a
			// temporary tag.
			Boxes.ctl(5672, "stop_app");
			Boxes.ctl(5673, "stop_app");
			BrCastNonDurables broadcast = new MessageBusDriver(Boxes.writeSettings("127.0.0.1-5672")).PubSub().Broadcast().NonDurables();
			LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<byte[]>();
			assertTrue(broadcast.startPush("test.nobox", queue).startsWith("TEMPORARY_"));
			// Sent while no box is up; the test does not expect this message to arrive.
			broadcast.basicSend("test.nobox", "lost".getBytes("UTF-8"));
			Boxes.ctl(5673, "start_app");
			assertArrayEquals("found".getBytes("UTF-8"), Boxes.sendUntilArrival(broadcast, "test.nobox", "found", queue));
		} finally {
			// Both brokers are restarted in finally, even the one already started, so later tests
			// find them up.
			Boxes.ctl(5672, "start_app");
			Boxes.ctl(5673, "start_app");
		}
	}
}
