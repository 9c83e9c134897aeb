/*
 * Deletes the broker-side queue behind a live subscription with rabbitmqctl, checks that messages
 * reach the caller's queue again, and then checks that stopPush ends the renewed subscription.
 */
package org.braretro.kernel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * A subscription that the broker cancels is made again under the same tag.
 */
public class BrokerCancelTest {

	@Test
	public void aCancelledSubscriptionIsMadeAgainUnderItsTag() throws Exception {
		BrCastNonDurables broadcast = new MessageBusDriver(Boxes.writeSettings("127.0.0.1-5672")).PubSub().Broadcast().NonDurables();
		LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<byte[]>();
		String tag = broadcast.startPush("test.cancel", queue);
		// The queue name comes from list_queues, which assumes this node holds only this
		// subscription's queue.
		Boxes.ctl(5672, "delete_queue", Boxes.ctl(5672, "list_queues", "name", "--no-table-headers").trim());
		assertArrayEquals("again".getBytes("UTF-8"), Boxes.sendUntilArrival(broadcast, "test.cancel", "again", queue));
		broadcast.stopPush(tag);
		// Clears extra copies of again, since sendUntilArrival may have sent several.
		queue.clear();
		broadcast.basicSend("test.cancel", "stopped".getBytes("UTF-8"));
		assertNull(queue.poll(1500, TimeUnit.MILLISECONDS));
	}
}
