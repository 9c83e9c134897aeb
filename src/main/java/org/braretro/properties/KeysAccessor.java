/*
 * Abstract hook whose single instance, set once, supplies the directory prefixes for the general
 * properties file and the two boxes JSON files; SingletonPropertiesCache appends each file name
 * directly to these prefixes.
 */
package org.braretro.properties;

public abstract class KeysAccessor 
{
	private static volatile KeysAccessor DEFAULT = null;
	
	protected static KeysAccessor getDefault()
	{
		// Until setDefault runs, every path lookup throws IllegalStateException.
		if (DEFAULT == null)
		{
			throw new IllegalStateException("The default " + KeysAccessor.class.getSimpleName() + " is null. That shouldn't happen never.");
		}
		return DEFAULT;
	}
	
	public static void setDefault(KeysAccessor accessor)
	{
		if (DEFAULT != null)
		{
			throw new IllegalStateException();
		}

		DEFAULT = accessor;
	}
	
	protected KeysAccessor()
	{
		
	}
	
	protected abstract String getPath2GeneralPropsFacade();
	
	protected abstract String getPath2PublishBoxesFacade();
	
	protected abstract String getPath2ConsumeBoxesFacade();
}
