/*
 * Abstract hook whose single instance, installed once through setDefault, supplies built-in
 * publish and consume box JSON that SingletonPropertiesCache parses when a boxes file holds
 * malformed JSON.
 */
package org.braretro.properties;

public abstract class BoxesDataAccessor 
{
	private static volatile BoxesDataAccessor DEFAULT = null;
	
	protected static BoxesDataAccessor getDefault()
	{
		// Reading the default before any setDefault call fails fast with IllegalStateException.
		if (DEFAULT == null)
		{
			throw new IllegalStateException("The default " + BoxesDataAccessor.class.getSimpleName() + " is null. That shouldn't happen never.");
		}
		return DEFAULT;
	}
	
	public static void setDefault(BoxesDataAccessor accessor)
	{
		// A second install throws, so the first accessor stays in place.
		if (DEFAULT != null)
		{
			throw new IllegalStateException();
		}

		DEFAULT = accessor;
	}
	
	protected BoxesDataAccessor()
	{
		
	}
	
	protected abstract String getPublishBoxesDataFacade();
	
	protected abstract String getConsumeBoxesDataFacade();
}
