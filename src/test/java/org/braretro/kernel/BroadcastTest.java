/*
 * Runs the subscription calls of one shared broadcast driver whose favorite is the box on port
 * 5672. The tests cover startPush delivering into a caller's queue in send order, singlePush
 * returning the next message or null on timeout, stopPush ending delivery, and the codes for blank
 * or null input. They also cover a bounded results queue that overflows. Each test uses its own
 * exchange name, so one test's sends go to a different exchange than another test's subscriptions.
 */
package org.braretro.kernel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.braretro.exceptions.MessageBusDriverException;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of a driver whose two boxes are up: subscribe, receive one, stop, and the rules they
 * rest on.
 */
public class BroadcastTest {

	private static BrCastNonDurables broadcast;

	@BeforeClass
	public static void startDriver() throws Exception {
		// The favorite is named host-port, the form getEffectiveConsumeBox reports in the other
		// tests, not by its key in the boxes JSON.
		broadcast = new MessageBusDriver(Boxes.writeSettings("127.0.0.1-5672")).PubSub().Broadcast().NonDurables();
	}

	@Test
	public void startPushDeliversEveryMessageInOrder() throws Exception {
		LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<byte[]>();
		broadcast.startPush("test.subscribe", queue);
		broadcast.basicSend("test.subscribe", "one".getBytes("UTF-8"));
		broadcast.basicSend("test.subscribe", "two".getBytes("UTF-8"));
		// Both sends follow startPush directly, so both must arrive in send order within five
		// seconds each.
		assertArrayEquals("one".getBytes("UTF-8"), queue.poll(5, TimeUnit.SECONDS));
		assertArrayEquals("two".getBytes("UTF-8"), queue.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void singlePushReturnsTheNextMessageOrNullOnTimeout() throws Exception {
		// singlePush only sees what is sent after it has bound its queue, so send until it returns.
		Thread sender = new Thread(() -> {
			try {
				// Keeps sending every half second until interrupted, because a message sent before
				// singlePush has bound its queue is not seen.
				while (true) {
					Thread.sleep(500);
					broadcast.basicSend("test.single", "single".getBytes("UTF-8"));
				}
			} catch (Exception e) {
				// Interrupted once singlePush has returned.
			}
		});
		sender.start();
		assertArrayEquals("single".getBytes("UTF-8"), broadcast.singlePush("test.single", 10000L));
		// Stopping and joining the sender first leaves nothing to send, so the 500 ms call below
		// must time out and return null.
		sender.interrupt();
		sender.join();
		assertNull(broadcast.singlePush("test.single", 500L));
	}

	@Test
	public void stopPushEndsTheSubscription() throws Exception {
		LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<byte[]>();
		String tag = broadcast.startPush("test.stop", queue);
		broadcast.basicSend("test.stop", "before".getBytes("UTF-8"));
		assertArrayEquals("before".getBytes("UTF-8"), queue.poll(5, TimeUnit.SECONDS));
		broadcast.stopPush(tag);
		broadcast.basicSend("test.stop", "after".getBytes("UTF-8"));
		assertNull(queue.poll(1500, TimeUnit.MILLISECONDS));
	}

	@Test
	public void unusableInputIsRejectedWithItsCode() throws Exception {
		// Blank and empty exchange names and an empty tag give code 1101, and a null message body
		// gives 1102.
		assertCode(1101, () -> broadcast.basicSend(" ", "x".getBytes("UTF-8")));
		assertCode(1101, () -> broadcast.singlePush("", 100L));
		assertCode(1101, () -> broadcast.stopPush(""));
		assertCode(1102, () -> broadcast.basicSend("test.input", null));
		// A null results queue is not rejected: startPush still returns a tag, and it starts with
		// TEMPORARY_.
		assertTrue(broadcast.startPush("test.input", null).startsWith("TEMPORARY_"));
	}

	@Test
	public void aFullResultsQueueDropsTheExtraMessageAndKeepsTheSubscription() throws Exception {
		// Capacity one, so the second message finds the queue full.
		LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<byte[]>(1);
		broadcast.startPush("test.full", queue);
		broadcast.basicSend("test.full", "kept".getBytes("UTF-8"));
		broadcast.basicSend("test.full", "dropped".getBytes("UTF-8"));
		// Gives both deliveries time to happen before the queue is read without waiting.
		Thread.sleep(1000);
		assertArrayEquals("kept".getBytes("UTF-8"), queue.poll());
		// A message sent after the overflow still arrives, which shows the subscription outlived
		// the dropped delivery.
		broadcast.basicSend("test.full", "later".getBytes("UTF-8"));
		assertArrayEquals("later".getBytes("UTF-8"), queue.poll(5, TimeUnit.SECONDS));
	}

	private interface Call {
		void run() throws Exception;
	}

	/**
	 * Passes only if the call throws MessageBusDriverException with this CODE; returning normally
	 * fails, and any other exception propagates out of the test.
	 */
	private static void assertCode(int code, Call call) throws Exception {
		try {
			call.run();
			fail("no MessageBusDriverException");
		} catch (MessageBusDriverException e) {
			assertEquals(code, e.CODE);
		}
	}
}
