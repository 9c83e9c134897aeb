/*
 * Loads a properties file once, in the constructor, and keeps five values as raw strings. The
 * three numeric getters parse those strings on every call and fall back to built-in defaults when
 * a value is missing, empty or unparseable, logging a warning only in the unparseable case. The
 * two favorite box names are handed back exactly as read and may be null; SingletonPropertiesCache
 * reads all five while it builds itself.
 */
package org.braretro.properties;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.braretro.utils.StackTraceInfo;

/**
 * Reads the properties of the mbdGeneral.properties file
 */
final class GeneralPropertiesReader 
{
    private static Logger logger = Logger.getLogger(GeneralPropertiesReader.class);
    private static String className = GeneralPropertiesReader.class.getSimpleName();
    private static String logHeader = " MESSAGE BUS DRIVER: " + className + "#";
    
    /**
     * Kept unparsed so each getter can tell a missing value from a bad one and put the offending
     * text in its warning.
     */
    private String connectionThreadsInitialDelay = null; 
    private String connectionThreadsExecutionLapse = null;
    private String connectionThreadsPoolSize = null;
    
    /**
     * Fallback values used by the getters whenever the matching property is absent, empty or not a
     * number.
     */
    private long defaultConnectionThreadsInitialDelay = 60000;
    private long defaultConnectionThreadsExecutionLapse = 60000;
    private int defaultConnectionThreadsPoolSize = 10;
    
    /**
     * Null when the key is absent or the file could not be loaded.
     */
    private String favoritePublishBox = null; 
    private String favoriteConsumeBox = null;
	
	/**
	 * Loads the properties from the given file; on failure the thread settings fall back to the defaults
	 */
	GeneralPropertiesReader(String pathName)
	{		
		Properties properties = new Properties();
		
		
		// Only the open and the load can throw IOException, so on failure none of the five keys is
		// read and both favorites stay null. The file is closed on both paths.
		try (FileInputStream input = new FileInputStream(pathName))
		{
			properties.load( input );
			
			this.connectionThreadsInitialDelay = properties.getProperty("connectionThreadsInitialDelay");
			
			this.connectionThreadsExecutionLapse = properties.getProperty("connectionThreadsExecutionLapse");
			
			this.connectionThreadsPoolSize = properties.getProperty("connectionThreadsPoolSize");
			
			this.favoritePublishBox = properties.getProperty("favoritePublishBox");
			
			this.favoriteConsumeBox = properties.getProperty("favoriteConsumeBox");
			

		} catch (IOException e) {
			logger.error(logHeader + " :there's been a IOException when we were trying to load the general " +
					"properties file and to read its properties: " 
					+ e.getMessage() + " ." +
					"We'll resort to all the default values.");
			
			// Defaults are stored as text so the getters parse them like file values, for example
			// "60000" becomes 60000L.
			this.connectionThreadsInitialDelay = String.valueOf(defaultConnectionThreadsInitialDelay);
			
			this.connectionThreadsExecutionLapse = String.valueOf(defaultConnectionThreadsExecutionLapse); 
			
			this.connectionThreadsPoolSize = String.valueOf(defaultConnectionThreadsPoolSize);
	    }
	}
	
	long getConnectionThreadsInitialDelay()
	{
		// getProperty gives null for a missing key and "" for a line such as
		// "connectionThreadsInitialDelay=", and both return the default without any log entry.
		if (this.connectionThreadsInitialDelay == null || this.connectionThreadsInitialDelay.isEmpty())
		{
			return this.defaultConnectionThreadsInitialDelay;
		}
		
		try 
		{
			// Any value in long range is accepted as is, so "0" or "-5" pass through unchecked.
			return Long.parseLong(this.connectionThreadsInitialDelay);
		} 
		catch (NumberFormatException e) 
		{
			// For example, "60s" throws here, is logged with its text, and the default 60000 is
			// returned.
			logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() 
					+ ": there was a NumberFormatException when we tried to transform the String " +
					"obtained from the properties file into a long. " +
					"The property 'connectionThreadsInitialDelay' is neither null nor empty" + 
					" in the file ("+this.connectionThreadsInitialDelay+"), " +
					"but it is not convertible to a long type. " +
					"*We'll return the default internal value* ("+
					this.defaultConnectionThreadsInitialDelay+"). " +
					"The exception message is: " + e.getMessage());
			
				return this.defaultConnectionThreadsInitialDelay;
		}
	}
	
	long getConnectionThreadsExecutionLapse()
	{
		if (this.connectionThreadsExecutionLapse == null || this.connectionThreadsExecutionLapse.isEmpty())
		{
			return this.defaultConnectionThreadsExecutionLapse;
		}
		
		try 
		{
			// Same rules as the initial delay: null or empty gives 60000 silently, an unparseable
			// text gives 60000 with a warning.
			return Long.parseLong(this.connectionThreadsExecutionLapse);
		} 
		catch (NumberFormatException e) 
		{
			logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() 
					+ ": there was a NumberFormatException when we tried to transform the String " +
					"obtained from the properties file into a long. " +
					"The property 'connectionThreadsExecutionLapse' is neither null nor empty" + 
					" in the file ("+this.connectionThreadsExecutionLapse+"), " +
					"but it is not convertible to a long type. " +
					"*We'll return the default internal value* ("+
					this.defaultConnectionThreadsExecutionLapse+"). " +
					"The exception message is: " + e.getMessage());
			
				return this.defaultConnectionThreadsExecutionLapse;
		}
	}
	
	int getConnectionThreadsPoolSize()
	{
		if (this.connectionThreadsPoolSize == null || this.connectionThreadsPoolSize.isEmpty())
		{
			return this.defaultConnectionThreadsPoolSize;
		}
		
		try 
		{
			// Parsed as an int, so a value beyond int range such as "3000000000" throws and falls
			// back to 10.
			return Integer.parseInt(this.connectionThreadsPoolSize);
		} 
		catch (NumberFormatException e) 
		{
			logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() 
					+ ": there was a NumberFormatException when we tried to transform the String " +
					"obtained from the properties file into a long. " +
					"The property 'connectionThreadsPoolSize' is neither null nor empty" + 
					" in the file ("+this.connectionThreadsPoolSize+"), " +
					"but it is not convertible to a int type. " +
					"*We'll return the default internal value* ("+
					this.defaultConnectionThreadsPoolSize+"). " +
					"The exception message is: " + e.getMessage());
			
				return this.defaultConnectionThreadsPoolSize;
		}
	}
	
	String getFavoritePublishBox()
	{
		// Null when the key was absent or the file failed to load.
		return this.favoritePublishBox;
	}
	
	String getFavoriteConsumeBox()
	{
		return this.favoriteConsumeBox;
	}
}
