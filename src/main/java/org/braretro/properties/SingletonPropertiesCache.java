/*
 * Builds, on the first getUniqueInstance call, an immutable snapshot of connection-thread settings
 * and publish and consume box maps, read from a properties file and two JSON files whose
 * directories come from the KeysAccessor default. The BoxesDataAccessor default supplies fallback
 * box JSON when a file parses badly, so both defaults must be installed before the first call. An
 * unreadable or too short boxes file, or a favorite box that matches no loaded box, ends the
 * process with status 1 during construction. Once built, the cache serves lookups by map key,
 * presence checks by host-port text, and live entry sets to the accessor bridges.
 */
package org.braretro.properties;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.braretro.pojos.BoxBean;
import org.braretro.utils.StackTraceInfo;
import org.braretro.utils.TextUtils;

public final class SingletonPropertiesCache 
{
	/**
	 * For logging purposes
	 */
	private static Logger logger = Logger.getLogger(SingletonPropertiesCache.class);
	private static String className = SingletonPropertiesCache.class.getSimpleName();
	private static String logHeader = " MESSAGE BUS DRIVER: " + className + "#";
	
	/**
	 * Copied from GeneralPropertiesReader in the constructor and never changed afterwards.
	 */
	private long connectionThreadsInitialDelay;
    private long connectionThreadsExecutionLapse;
    private int connectionThreadsPoolSize;
	
    /**
     * Null until the constructor parses the JSON files; every lookup and presence check
     * dereferences them, so they must be filled before any favorite is resolved.
     */
    private HashMap<String, BoxBean> publishBoxesData = null;
	private HashMap<String, BoxBean> consumeBoxesData = null;
	
	/**
	 * The configured favorite host-port text, kept only after it matches a loaded box.
	 */
	private String favoritePublishBox = null; 
    private String defaultFavoritePublishBox = "10.10.210.71-5672";
    private String favoriteConsumeBox = null;
    private String defaultFavoriteConsumeBox = "10.10.210.71-5672";
	
    /**
     * Getter
     * @return
     */
    public long getConnectionThreadsInitialDelay()
    {
    	return this.connectionThreadsInitialDelay;
    }
    
    public long getConnectionThreadsExecutionLapse()
    {
    	return this.connectionThreadsExecutionLapse;
    }
    
    public int getConnectionThreadsPoolSize()
    {
    	return this.connectionThreadsPoolSize;
    }
    
    public String getFavoritePublishBox()
    {
    	return this.favoritePublishBox;
    }
    
    public String getFavoriteConsumeBox()
    {
    	return this.favoriteConsumeBox;
    }
	
	/**
	 * Looks up by the JSON object key, which need not equal the host-port text used by
	 * isPublishBoxPresent; an unknown key gives null.
	 */
	public BoxBean getPublishBoxBean(String key)
	{
		return this.publishBoxesData.get(key);
	}
	
	public BoxBean getConsumeBoxBean(String key)
	{
		return this.consumeBoxesData.get(key);
	}
	
	/**
	 * Tells whether a publish box with the given "host-port" key exists
	 * 
	 * @param key
	 * @return
	 */
	public boolean isPublishBoxPresent(String key)
	{
		
		
		// Matches on each box's host and port joined by a dash rather than on the map key, so a
		// box with host "broker1" and port 5672 matches "broker1-5672"; the comparison is case
		// sensitive and a null key throws NullPointerException.
		boolean present = false;
		Set<Map.Entry<String, BoxBean>> entries = publishBoxesData.entrySet();
		
		for (Map.Entry<String, BoxBean> box : entries) 
    	{    		
			if (key.equals(box.getValue().getHost() + "-" + box.getValue().getPort()))
    		{
    			present = true;
    			break;
    		}
		}

		
		return present;
	}
	
	/**
	 * Tells whether a consume box with the given "host-port" key exists
	 * 
	 * @param key
	 * @return
	 */
	public boolean isConsumeBoxPresent(String key)
	{
		
		boolean present = false;
		// Same host-port matching as for publish boxes, run over the consume map.
		Set<Map.Entry<String, BoxBean>> entries = consumeBoxesData.entrySet();
		
		for (Map.Entry<String, BoxBean> box : entries) 
    	{

			if (key.equals(box.getValue().getHost() + "-" + box.getValue().getPort()))
    		{
    			present = true;
    			break;
    		}
		}

		
		return present;
	}
	
	protected Set<Map.Entry<String, BoxBean>> getPublishBoxesSet()
	{
		// Returns the map's live entry-set view, so removing an entry through it removes that box
		// from the cache.
		return this.publishBoxesData.entrySet();
	}
	
	protected Set<Map.Entry<String, BoxBean>> getConsumeBoxesSet()
	{
		return this.consumeBoxesData.entrySet();
	}
	
	/**
	 * Locates and returns the closest ipMask among those of the publishBoxesData
	 * 
	 * @param ipArea
	 * @return
	 */
	private String closestPublishBoxToApp(String ipArea)
	{
		
		
		TextUtils tUtils = new TextUtils();
        ipArea = ipArea.trim();
		for (Map.Entry<String, BoxBean> boxEntry : this.publishBoxesData.entrySet()) 
		{
			if (tUtils.tokenizeText(boxEntry.getValue().getHost(),".")[2].contains(ipArea))
			{
				return boxEntry.getValue().getHost()+"-"+boxEntry.getValue().getPort();
			}
		}
		
		return null;
	}
	
	/**
	 * Locates and returns the closest ipMask among those of the consumeBoxesData
	 * 
	 * @param ipArea
	 * @return
	 */
	private String closestConsumeBoxToApp(String ipArea)
	{

		
		TextUtils tUtils = new TextUtils();
        ipArea = ipArea.trim();
		for (Map.Entry<String, BoxBean> boxEntry : this.consumeBoxesData.entrySet()) 
		{
			if (tUtils.tokenizeText(boxEntry.getValue().getHost(),".")[2].contains(ipArea))
			{
				return boxEntry.getValue().getHost()+"-"+boxEntry.getValue().getPort();
			}
		}
		
		return null;
	}
	
	/**
	 * Validates the configured favorite publish box; exits the process if it is not usable
	 * 
	 * @return
	 */
	private String resolveFavoritePublishBox()
	{		
		// Rejects null, blank, fewer than nine characters after trimming, or no box whose
		// host-port equals the trimmed, lower-cased value; for example " Broker1-5672 " passes
		// against host "broker1" port 5672.
		if (this.favoritePublishBox == null || this.favoritePublishBox.trim().isEmpty() 
				|| this.favoritePublishBox.trim().length() < 9
				|| !isPublishBoxPresent(this.favoritePublishBox.trim().toLowerCase()))
		{
			logger.error(logHeader + StackTraceInfo.getCurrentMethodName() 
					+ ": there's been a FATAL ERROR during the initialization of the essential properties used by" +
					"the MessageBusDriver. The property 'favoritePublishBox', provided through the 'mbdGeneral.properties' configuration file, " +
					"seems to be incorrect or " +
					"unreachable ["+this.favoritePublishBox+"]. Please, configure that file properly.");
			
			logger.error(logHeader + StackTraceInfo.getCurrentMethodName() + ": we cannot go ahead. We will exit now.");
			System.exit(1);
		}
		
		// Returns the field as stored, without the trimming and lower-casing used in the check.
		return this.favoritePublishBox;
	}
	
	/**
	 * Validates the configured favorite consume box; exits the process if it is not usable
	 * 
	 * @return
	 */
	private String resolveFavoriteConsumeBox()
	{

		
		// Same four checks as for the publish favorite, against the consume boxes.
		if (this.favoriteConsumeBox == null || this.favoriteConsumeBox.trim().isEmpty() 
				|| this.favoriteConsumeBox.trim().length() < 9
				|| !isConsumeBoxPresent(this.favoriteConsumeBox.trim().toLowerCase()))
		{
			logger.error(logHeader + StackTraceInfo.getCurrentMethodName() 
					+ ": there's been a FATAL ERROR during the initialization of the essential properties used by" +
					"the MessageBusDriver. The property 'favoriteConsumeBox', provided through the 'mbdGeneral.properties' configuration file, " +
					"seems to be incorrect or " +
					"unreachable ["+this.favoriteConsumeBox+"]. Please, configure that file properly.");
			
			logger.error(logHeader + StackTraceInfo.getCurrentMethodName() + ": we cannot go ahead. We will exit now.");
			System.exit(1);
		}
		
		return this.favoriteConsumeBox;
	}
	
	
	/**
	 * Constructor Loads and parses the publish and the consume boxes data
	 */
	private SingletonPropertiesCache() 
	{
		
		
		// The prefix is joined to the file name with no separator added, so a prefix "conf/" gives
		// "conf/mbdGeneral.properties". If KeysAccessor has no default yet, the
		// IllegalStateException escapes the holder's static initialiser and surfaces as
		// ExceptionInInitializerError.
		GeneralPropertiesReader generalProperties = new GeneralPropertiesReader(KeysAccessor.getDefault().getPath2GeneralPropsFacade() + "mbdGeneral.properties");
		
		this.connectionThreadsInitialDelay = generalProperties.getConnectionThreadsInitialDelay();
		
		this.connectionThreadsExecutionLapse = generalProperties.getConnectionThreadsExecutionLapse(); 
		
		this.connectionThreadsPoolSize = generalProperties.getConnectionThreadsPoolSize();
		
		Gson gson = new GsonBuilder().serializeNulls().create();
		// The anonymous TypeToken subclass keeps the generic type, so Gson builds BoxBean values
		// instead of generic maps.
		Type boxesMapType = new TypeToken<HashMap<String, BoxBean>>() {}.getType();
		String publishBoxesData = null;
		boolean publishBoxesDataOk = true;
		String consumeBoxesData = null;
		boolean consumeBoxesDataOk = true;
		TextUtils tUtils = new TextUtils();
		
		// Either exception path only marks the data bad; the length check below then also fails
		// because the text is still null.
		try (FileInputStream input = new FileInputStream(KeysAccessor.getDefault().getPath2PublishBoxesFacade() + "mbdPublishBoxes.json"))
		{
			publishBoxesData = tUtils.inputStreamToString(input, "UTF-8");
		} 
		catch (FileNotFoundException e) 
		{
			publishBoxesDataOk = false;
			logger.error(logHeader + StackTraceInfo.getCurrentMethodName() 
					+ ": we could not find the file 'mbdPublishBoxes.json' in the " +
					"relative path: " + KeysAccessor.getDefault().getPath2PublishBoxesFacade());
			logger.error(logHeader + StackTraceInfo.getCurrentMethodName() 
					+ ": there was a FileNotFoundException. The exception message was: " + e.getMessage());
		} 
		catch (IOException e) 
		{
			publishBoxesDataOk = false;
			logger.error(logHeader + StackTraceInfo.getCurrentMethodName() 
					+ ": there was a IOException when we tried to read the info of the publish boxes from the" +
					" 'mbdPublishBoxes.json' file. The exception message was: " + e.getMessage());
		}
		// Treats null or fewer than 33 characters after trimming as unusable, so an empty file
		// leads to the exit below.
		if (publishBoxesData == null || publishBoxesData.trim().length() < 33)
		{
			publishBoxesDataOk = false;
			logger.error(logHeader + StackTraceInfo.getCurrentMethodName() 
					+ ": there was a error. The data obtained from the 'mbdPublishBoxes.json' file does not seem to" +
					" be valid: " + publishBoxesData);
		}
		if (publishBoxesDataOk)
		{
			try
			{
				// Text that is long enough but malformed JSON is replaced by the BoxesDataAccessor
				// default rather than ending the process.
				this.publishBoxesData = gson.fromJson(publishBoxesData, boxesMapType);
			}
			catch (JsonSyntaxException e)
			{
				logger.error(logHeader + StackTraceInfo.getCurrentMethodName() 
						+ ": there was a JsonSyntaxException when we tried to deserialize the " +
						"publish boxes data into a pojo. We will default to the sensible built-in defaults. The exception message was: " + e.getMessage());
				
				this.publishBoxesData = gson.fromJson(BoxesDataAccessor.getDefault().getPublishBoxesDataFacade(), boxesMapType);
			}
		}
		else
		{
			logger.error(logHeader + StackTraceInfo.getCurrentMethodName()
					+ ": there's been a FATAL ERROR during the initialization of the essential properties used by" +
					"the MessageBusDriver. The information provided through the 'mbdPublishBoxes.json' configuration file " +
					"seems to be incorrect or unreachable. Please, " +
					"place and configure that file properly.");
			
			logger.error(logHeader + StackTraceInfo.getCurrentMethodName() + ": we cannot go ahead. We will exit now.");
			// Exit status 1; nothing after this runs, so the consume file is never read when the
			// publish file fails.
			System.exit(1);
		}
		
		// Read only after publish boxes loaded, with the same read, length and parse rules.
		try (FileInputStream input = new FileInputStream(KeysAccessor.getDefault().getPath2ConsumeBoxesFacade() + "mbdConsumeBoxes.json"))
		{
			
			consumeBoxesData = tUtils.inputStreamToString(input, "UTF-8");
		} 
		catch (FileNotFoundException e) 
		{
			consumeBoxesDataOk = false;
			logger.error(logHeader + StackTraceInfo.getCurrentMethodName() 
					+ ": we could not find the file 'mbdConsumeBoxes.json' in the " +
					"relative path: " + KeysAccessor.getDefault().getPath2ConsumeBoxesFacade());
			logger.error(logHeader + StackTraceInfo.getCurrentMethodName() 
					+ ": there was a FileNotFoundException. The exception message was: " + e.getMessage());
		} 
		catch (IOException e) 
		{
			consumeBoxesDataOk = false;
			logger.error(logHeader + StackTraceInfo.getCurrentMethodName() 
					+ ": there was a IOException when we tried to read the info of the consume boxes from the" +
					" 'mbdConsumeBoxes.json' file. The exception message was: " + e.getMessage());
		}
		if (consumeBoxesData == null || consumeBoxesData.trim().length() < 33)
		{
			consumeBoxesDataOk = false;
			logger.error(logHeader + StackTraceInfo.getCurrentMethodName() 
					+ ": there was a error. The data obtained from the 'mbdConsumeBoxes.json' file does not seem to" +
					" be valid: " + consumeBoxesData);
		}
		if (consumeBoxesDataOk)
		{
			try
			{
				this.consumeBoxesData = gson.fromJson(consumeBoxesData, boxesMapType);
			}
			catch (JsonSyntaxException e)
			{
				logger.error(logHeader + StackTraceInfo.getCurrentMethodName() 
						+ ": there was a JsonSyntaxException when we tried to deserialize the " +
								"consume boxes data into a pojo. We will default to the sensible built-in defaults. The exception message was: " + e.getMessage());
				
				this.consumeBoxesData = gson.fromJson(BoxesDataAccessor.getDefault().getConsumeBoxesDataFacade(), boxesMapType);
			}
		}
		else
		{
			logger.error(logHeader + StackTraceInfo.getCurrentMethodName()
					+ ": there's been a FATAL ERROR during the initialization of the essential properties used by" +
					"the MessageBusDriver. The information provided through the 'mbdConsumeBoxes.json' configuration file " +
					"seems to be incorrect or unreachable. Please, " +
					"place and configure that file properly.");
			
			logger.error(logHeader + StackTraceInfo.getCurrentMethodName() + ": we cannot go ahead. We will exit now.");
			System.exit(1);
		}

		
		// Resolved only after both maps are filled, because the presence checks iterate them; a
		// null favorite from a failed properties load exits here.
		favoritePublishBox = generalProperties.getFavoritePublishBox();
		
		favoritePublishBox = resolveFavoritePublishBox();
		
		// The consume favorite is checked after the publish one, so a bad publish favorite exits
		// before this runs.
		this.favoriteConsumeBox = generalProperties.getFavoriteConsumeBox();
		
		this.favoriteConsumeBox = resolveFavoriteConsumeBox();
	}
	  
	/**
	 * The JVM initialises this holder once, on the first getUniqueInstance call, so the
	 * constructor runs lazily and at most once even with concurrent callers.
	 */
	private static class SingletonPropertiesCacheHolder
	{
		/**  
		 * Instancia única de SingletonPropertiesCache **/    
		public final static SingletonPropertiesCache UNIQUE_INSTANCE = new SingletonPropertiesCache();
	}
	
	/**  
	 * Devuelve el objeto Singleton  
	 */
	static SingletonPropertiesCache getUniqueInstance()
	{
		return SingletonPropertiesCacheHolder.UNIQUE_INSTANCE;
	}
}
