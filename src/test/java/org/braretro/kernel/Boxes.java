package org.braretro.kernel;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: settings for the two local brokers that scripts/brokers.sh starts, and the
 * rabbitmqctl calls that take them down and back.
 */
public final class Boxes {

	/**
	 * Writes the three settings files into a new temporary folder, with a reconnect timer of one
	 * second, and returns that folder with its trailing "/".
	 */
	public static String writeSettings(String favorite) throws IOException {
		File folder = Files.createTempDirectory("mbd").toFile();
		// The reconnect threads start after one second and rerun every second, so failover tests
		// finish in seconds rather than the 60000 ms defaults.
		String general = "connectionThreadsInitialDelay=1000\nconnectionThreadsExecutionLapse=1000\n"
				+ "connectionThreadsPoolSize=1\nfavoritePublishBox=" + favorite + "\nfavoriteConsumeBox=" + favorite + "\n";
		// The publish and consume files list the same two boxes, one on port 5672 and one on port
		// 5673.
		String boxes = "{ \"box5672\": {\"host\":\"127.0.0.1\",\"virtualHost\":\"/\",\"port\":5672,\"username\":\"guest\",\"password\":\"guest\"},"
				+ " \"box5673\": {\"host\":\"127.0.0.1\",\"virtualHost\":\"/\",\"port\":5673,\"username\":\"guest\",\"password\":\"guest\"} }";
		Files.write(new File(folder, "mbdGeneral.properties").toPath(), general.getBytes("UTF-8"));
		Files.write(new File(folder, "mbdPublishBoxes.json").toPath(), boxes.getBytes("UTF-8"));
		Files.write(new File(folder, "mbdConsumeBoxes.json").toPath(), boxes.getBytes("UTF-8"));
		return folder.getPath() + "/";
	}

	/** Runs rabbitmqctl against the node of the given port and returns its output. */
	public static String ctl(int port, String... args) throws Exception {
		// Four fixed arguments come before the caller's; for example, port 5673 gives the node
		// name mbd5673@localhost.
		String[] command = new String[args.length + 4];
		command[0] = "rabbitmqctl";
		command[1] = "-q";
		command[2] = "-n";
		command[3] = "mbd" + port + "@localhost";
		System.arraycopy(args, 0, command, 4, args.length);
		// stderr is merged into the output, so the exception text carries the error rabbitmqctl
		// printed.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// The output is read to the end before waitFor, so a full pipe cannot leave the child
		// blocked.
		String output = new String(process.getInputStream().readAllBytes(), "UTF-8");
		if (process.waitFor() != 0)
			throw new IllegalStateException(String.join(" ", command) + ": " + output);
		return output;
	}

	/**
	 * Sends the message until it reaches the queue, at most 30 times half a second apart, and
	 * returns what arrived (null if nothing did).
	 */
	public static byte[] sendUntilArrival(BrCastNonDurables broadcast, String exchange, String message,
			LinkedBlockingQueue<byte[]> queue) throws Exception {
		// 30 tries 500 ms apart allow about 15 seconds for failover or resubscription; sends made
		// before the new queue is bound are lost, hence the resend.
		for (int i = 0; i < 30; i++) {
			broadcast.basicSend(exchange, message.getBytes("UTF-8"));
			byte[] body = queue.poll(500, TimeUnit.MILLISECONDS);
			if (body != null)
				return body;
		}
		return null;
	}
}
