/*
 * Holds the default publish and consume box settings as JSON-like text with single-quoted keys,
 * mapping each named box to its host, virtual host, port and login.
 */
package org.braretro.utils;

/**
 * Default connection data for the publish and consume boxes
 */
@SuppressWarnings("nls")
final class BoxesData {
	
	/**
	 * Returned verbatim by BoxesDataAccessorImpl and never parsed here; the consume string
	 * currently holds identical entries.
	 */
	protected static final String PUBLISH_BOXES_DATA = "{ 'sandiego': "
			+ "{'host':'10.10.110.71','virtualHost':'/','port':5672,'username':'guest','password':'guest'} , "
			+ "'phoenix': "
			+ "{'host':'10.10.210.71','virtualHost':'/','port':5672,'username':'guest','password':'guest'} "
			+ "}";
	
	protected static final String CONSUME_BOXES_DATA = "{ 'sandiego': "
			+ "{'host':'10.10.110.71','virtualHost':'/','port':5672,'username':'guest','password':'guest'} , "
			+ "'phoenix': "
			+ "{'host':'10.10.210.71','virtualHost':'/','port':5672,'username':'guest','password':'guest'} "
			+ "}";

}
