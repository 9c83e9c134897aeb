/*
 * Holds one process-wide MBDExceptionAccessorB, stored once by setDefault and returned by
 * getDefault, which throws until something has been stored.
 */
package org.braretro.properties;

/**
 * Set-once slot that ExceptionsPackageRegister fills for the properties package.
 */
public abstract class MBDExceptionAccessorB 
{
	/**
	 * Volatile so that a value set on one thread is seen by getDefault on any other.
	 */
	private static volatile MBDExceptionAccessorB DEFAULT = null;
	
	protected static MBDExceptionAccessorB getDefault()
	{
		if (DEFAULT == null)
		{
			throw new IllegalStateException("The default " + MBDExceptionAccessorB.class.getSimpleName() + " is null. That shouldn't happen never.");
		}
		return DEFAULT;
	}
	
	public static void setDefault(MBDExceptionAccessorB accessor)
	{
		// A second non-null call throws even with the same instance; a null argument leaves the
		// slot empty, so a later call can still fill it.
		if (DEFAULT != null)
		{
			throw new IllegalStateException();
		}

		DEFAULT = accessor;
	}
	
	protected MBDExceptionAccessorB()
	{
		
	}
}
