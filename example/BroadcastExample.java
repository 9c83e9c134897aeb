import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.braretro.kernel.BrCastNonDurables;
import org.braretro.kernel.MessageBusDriver;

/**
 * Broadcasts two messages through the boxes in the settings files of the working directory,
 * receives them on a subscription, then receives one more message with singlePush.
 */
public class BroadcastExample {

	/**
	 * Needs the settings files in the working directory and brokers that are up; a send made
	 * before its receiver has bound a queue is lost.
	 */
	public static void main(String[] args) throws Exception {

		MessageBusDriver driver = new MessageBusDriver();
		BrCastNonDurables broadcast = driver.PubSub().Broadcast().NonDurables();

		// Subscribe a queue of our own to the exchange, then send two messages to it.
		LinkedBlockingQueue<byte[]> results = new LinkedBlockingQueue<byte[]>();
		// Subscribing before the two sends means both find a bound queue; the returned tag is what
		// stopPush needs later.
		String tag = broadcast.startPush("example.news", results);
		broadcast.basicSend("example.news", "first message".getBytes("UTF-8"));
		broadcast.basicSend("example.news", "second message".getBytes("UTF-8"));
		for (int i = 0; i < 2; i++) {
			// poll returns null after ten seconds with nothing, which prints as null instead of
			// blocking forever.
			byte[] body = results.poll(10, TimeUnit.SECONDS);
			System.out.println("startPush received: " + (body == null ? null : new String(body, "UTF-8")));
		}

		// singlePush only sees what is sent after it has bound its queue, so send from another thread.
		new Thread(() -> {
			try {
				// The pause gives singlePush time to bind its queue first; without it the message
				// can go unseen.
				Thread.sleep(1000);
				broadcast.basicSend("example.news", "third message".getBytes("UTF-8"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
		// Waits at most 10000 ms and returns null if nothing arrives.
		byte[] single = broadcast.singlePush("example.news", 10000L);
		System.out.println("singlePush received: " + (single == null ? null : new String(single, "UTF-8")));

		broadcast.stopPush(tag);
		// The reconnect threads are not daemons.
		System.exit(0);
	}
}
