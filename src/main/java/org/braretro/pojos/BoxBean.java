package org.braretro.pojos;

/**
 * One box's connection data, filled by Gson from the boxes JSON files (mbdPublishBoxes.json and
 * mbdConsumeBoxes.json), whose keys are the field names below.
 */
public final class BoxBean {

	/* Members. */
	private String host = null;
	private String virtualHost = null;
	/**
	 * When the JSON has no port key, this stays 0, because Gson leaves absent fields at their Java
	 * defaults.
	 */
	private int port;
	private String username = null;
	private String password = null;

	/* Methods. */

	public String getHost() {
		return host;
	}

	public String getVirtualHost() {
		return virtualHost;
	}

	public int getPort() {
		return port;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

}
