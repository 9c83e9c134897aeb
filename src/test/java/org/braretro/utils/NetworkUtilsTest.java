/*
 * Checks how NetworkUtils.gimmeThisHostIP picks an address for this machine's hostname. Before
 * each lookup the test rewrites the hosts file the JVM resolves through. With a loopback and a
 * non-loopback entry it must return the non-loopback one, and with loopback alone it must throw
 * NetworkUtilsException.
 */
package org.braretro.utils;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.braretro.exceptions.ExceptionsPackageRegister;
import org.braretro.exceptions.NetworkUtilsException;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Names resolve through the hosts file that -Djdk.net.hosts.file names (see pom.xml), so the
 * private address below is only a lookup result, never a target.
 */
public class NetworkUtilsTest {

	private static Path hosts = Paths.get(System.getProperty("jdk.net.hosts.file"));
	private static String hostName;

	@BeforeClass
	public static void register() throws Exception {
		// Fills the accessor slots so NetworkUtils can create its exception.
		ExceptionsPackageRegister.registerPackageAccessorsImpls();
		// Reads the kernel's hostname so the written hosts entries match the name being looked up.
		hostName = new String(Files.readAllBytes(Paths.get("/proc/sys/kernel/hostname")), "UTF-8").trim();
	}

	@Test
	public void theHostIpIsThePrivateAddressOfThisHostName() throws Exception {
		Files.write(hosts, ("127.0.0.1 " + hostName + "\n10.0.0.5 " + hostName + "\n").getBytes("UTF-8"));
		assertEquals("10.0.0.5", new NetworkUtils().gimmeThisHostIP());
	}

	@Test(expected = NetworkUtilsException.class)
	public void aHostNameThatOnlyResolvesToLoopbackIsRejected() throws Exception {
		Files.write(hosts, ("127.0.0.1 " + hostName + "\n").getBytes("UTF-8"));
		new NetworkUtils().gimmeThisHostIP();
	}
}
