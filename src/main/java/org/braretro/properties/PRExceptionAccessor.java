/*
 * One-time registry for a PRExceptionAccessor: setDefault stores it and rejects any later call
 * once set, and getDefault throws IllegalStateException until then.
 */
package org.braretro.properties;

/**
 * Set-once slot that ExceptionsPackageRegister fills for the properties package.
 */
public abstract class PRExceptionAccessor 
{
	/**
	 * Volatile so a registration made on one thread is visible to readers on others.
	 */
	private static volatile PRExceptionAccessor DEFAULT = null;
	
	protected static PRExceptionAccessor getDefault()
	{
		if (DEFAULT == null)
		{
			throw new IllegalStateException("The default " + PRExceptionAccessor.class.getSimpleName() + " is null. That shouldn't happen never.");
		}
		return DEFAULT;
	}
	
	public static void setDefault(PRExceptionAccessor accessor)
	{
		if (DEFAULT != null)
		{
			throw new IllegalStateException();
		}

		DEFAULT = accessor;
	}
	
	protected PRExceptionAccessor()
	{
		
	}
}
