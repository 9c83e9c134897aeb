/*
 * Finds this host's private-network address as text: getIpAddress resolves the local hostname to
 * all its addresses, and gimmeThisHostIP picks the first site-local, non-loopback one. Each lookup
 * failure, and any missing or too-short result, becomes a NetworkUtilsException built by the
 * package's exception accessor with the class and current method names.
 */
package org.braretro.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;
import org.braretro.exceptions.NetworkUtilsException;

/**
 * Network helpers for this host
 */
public class NetworkUtils {
	
	private static Logger logger = Logger.getLogger(NetworkUtils.class);
	private static String className = NetworkUtils.class.getSimpleName();
	@SuppressWarnings("nls")
	private static String logHeader = " MESSAGE BUS DRIVER: "+className+"#";
	
	/**
	 * @return The addresses resolved for the hostname of this box
	 * @throws NetworkUtilsException Unknown error, unwanted return, etc
	 */
	@SuppressWarnings("nls")
	private InetAddress[] getIpAddress() throws NetworkUtilsException {
		String hostName = null;
		try {
			// Two lookups run in turn, the name first and then every address bound to it, so an
			// unresolvable name fails at the second step.
			hostName = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e1) {
			throw NUExceptionAccessor.getDefault().
			NetworkUtilsExceptionFacade(
					"There was an UnknownHostException when we tried "
					+"to obtain the 'hostname' for this host. The exception "
					+"message was: "+e1.getMessage(),
					className,StackTraceInfo.getCurrentMethodName());
		}
		try {
			return InetAddress.getAllByName(hostName);
		} catch (UnknownHostException e) {
			throw NUExceptionAccessor.getDefault().
			NetworkUtilsExceptionFacade(
					"There was an UnknownHostException when we tried "
					+"to obtain the addresses array for this 'hostname': "
					+hostName+" .The exception "
					+"message was: "+e.getMessage(),
					className,StackTraceInfo.getCurrentMethodName());
		}
	}
	@SuppressWarnings("nls")
	public String gimmeThisHostIP() throws NetworkUtilsException {
		InetAddress[] addrs = null;
		String hostIp = null;
		try {
			// A failure here is rewrapped, so the inner message ends up nested inside this one.
			addrs = getIpAddress();
		} catch (NetworkUtilsException e) {
			throw NUExceptionAccessor.getDefault().
			NetworkUtilsExceptionFacade(
					"There was an unknown error when we tried "
					+"to obtain the local IP addresses array for this host. "
					+"The exception message was: "+e.getMessage(),
					className,StackTraceInfo.getCurrentMethodName());
		}
			// The first site-local, non-loopback address wins, so given a loopback and a
			// private-range address it picks the private one; with no match hostIp stays null.
			for (InetAddress addr : addrs) {
				if (addr != null && !addr.isLoopbackAddress() && addr.isSiteLocalAddress()) {
					hostIp = addr.getHostAddress();
					if (hostIp != null && !hostIp.isEmpty()) {
						break;
					}
				}
			}
		logger.trace(logHeader+StackTraceInfo.getCurrentMethodName()
				+": the IP address retrieved for this host is:"+hostIp);
		// Seven characters is the shortest dotted-quad form, four single digits and three dots;
		// anything shorter is rejected.
		if (hostIp == null || hostIp.trim().isEmpty() || hostIp.trim().length() < 7) {
			throw NUExceptionAccessor.getDefault().
			NetworkUtilsExceptionFacade(
						"There was an unknown error when we tried "
						  +"to obtain the local IP address for this host. The IP "
						  +"obtained was null, or empty, or absurd: "
						  +hostIp,className,StackTraceInfo.getCurrentMethodName());
		}
		return hostIp;
	}

}
