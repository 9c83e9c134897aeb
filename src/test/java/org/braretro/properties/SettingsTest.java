/*
 * Tests GeneralPropertiesReader defaults and parsed values, and the exit status of a driver
 * started in a separate JVM. The main method is that child's entry point: it exits 0 once the
 * driver constructor returns. A status of 1 therefore comes from the driver ending the process
 * during startup.
 */
package org.braretro.properties;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.braretro.kernel.Boxes;
import org.braretro.kernel.MessageBusDriver;
import org.junit.Test;

/**
 * The general settings fall back to their defaults, and settings the driver cannot start with
 * end the process.
 */
public class SettingsTest {

	/** The child JVM of the exit tests: starts a driver on the settings folder given. */
	public static void main(String[] args) {
		new MessageBusDriver(args[0]);
		System.exit(0);
	}

	/**
	 * Writes the content to a fresh temporary file and reads it back, so each case gets its own
	 * file.
	 */
	private static GeneralPropertiesReader read(String content) throws Exception {
		File file = File.createTempFile("mbdGeneral", ".properties");
		Files.write(file.toPath(), content.getBytes("UTF-8"));
		return new GeneralPropertiesReader(file.getPath());
	}

	private static void assertDefaults(GeneralPropertiesReader reader) {
		assertEquals(60000, reader.getConnectionThreadsInitialDelay());
		assertEquals(60000, reader.getConnectionThreadsExecutionLapse());
		assertEquals(10, reader.getConnectionThreadsPoolSize());
	}

	@Test
	public void missingEmptyOrUnparsableValuesFallBackToTheDefaults() throws Exception {
		// A missing file, empty values and values that are not plain integers, such as 1 s, all
		// give the defaults instead of an error.
		assertDefaults(new GeneralPropertiesReader("no/such/mbdGeneral.properties"));
		assertDefaults(read("connectionThreadsInitialDelay=\nconnectionThreadsExecutionLapse=\nconnectionThreadsPoolSize=\n"));
		assertDefaults(read("connectionThreadsInitialDelay=soon\nconnectionThreadsExecutionLapse=1 s\nconnectionThreadsPoolSize=ten\n"));
	}

	@Test
	public void goodValuesAreRead() throws Exception {
		GeneralPropertiesReader reader = read("connectionThreadsInitialDelay=1500\nconnectionThreadsExecutionLapse=2500\n"
				+ "connectionThreadsPoolSize=3\nfavoritePublishBox=127.0.0.1-5672\nfavoriteConsumeBox=127.0.0.1-5673\n");
		assertEquals(1500, reader.getConnectionThreadsInitialDelay());
		assertEquals(2500, reader.getConnectionThreadsExecutionLapse());
		assertEquals(3, reader.getConnectionThreadsPoolSize());
		assertEquals("127.0.0.1-5672", reader.getFavoritePublishBox());
		assertEquals("127.0.0.1-5673", reader.getFavoriteConsumeBox());
		// Counts this process's open descriptors through /proc; an equal count after one more read
		// shows the reader closed its file.
		int openFiles = new File("/proc/self/fd").list().length;
		read("connectionThreadsPoolSize=3\n");
		assertEquals(openFiles, new File("/proc/self/fd").list().length);
	}

	private static int startInChildJvm(String folder) throws Exception {
		// Uses this JVM's java binary and class path so the child can run SettingsTest.main; its
		// output is discarded and only the exit status is used.
		String java = System.getProperty("java.home") + "/bin/java";
		return new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), SettingsTest.class.getName(), folder)
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
	}

	@Test
	public void anUnknownFavoriteOrAMissingBoxesFileEndsTheProcess() throws Exception {
		// A valid folder gives 0, while an unknown favorite (no box on port 5674 in the written
		// JSON) or a missing consume boxes file gives 1.
		assertEquals(0, startInChildJvm(Boxes.writeSettings("127.0.0.1-5672")));
		assertEquals(1, startInChildJvm(Boxes.writeSettings("127.0.0.1-5674")));
		String folder = Boxes.writeSettings("127.0.0.1-5672");
		new File(folder, "mbdConsumeBoxes.json").delete();
		assertEquals(1, startInChildJvm(folder));
	}
}
