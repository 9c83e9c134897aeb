/*
 * Holds mutable, shared directory paths for the general, publish-box and consume-box properties
 * files, each starting at the current directory.
 */
package org.braretro.utils;

/**
 * Paths to the properties files
 */
@SuppressWarnings("nls")
final class Keys {
	
	protected static String PATH_TO_GENERAL_PROPS = "./";
	protected static String PATH_TO_PUBLISH_BOXES = "./";
	protected static String PATH_TO_CONSUME_BOXES = "./";
	
	/**
	 * Points all three paths at one directory, unchecked.
	 */
	protected static void overridePathsToProps(String generalRelativePathToProps) {
		PATH_TO_GENERAL_PROPS = generalRelativePathToProps;
		PATH_TO_PUBLISH_BOXES = generalRelativePathToProps;
		PATH_TO_CONSUME_BOXES = generalRelativePathToProps;
	}

}
