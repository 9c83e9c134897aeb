package org.braretro.kernel;

import org.braretro.threading.SingletonThreadsDemiurge;

/**
 * Set-once registry through which the kernel reaches the threading singleton without depending on
 * its package-private members.
 */
public abstract class SThreadsDemiurgeAccessor {


	/**
	 * The field is volatile since it might be read in a thread different than its modifier's.
	 */
	private static volatile SThreadsDemiurgeAccessor DEFAULT;


	/**
	 * This protected static method provides the interface layer of the {@link SingletonThreadsDemiurge} class with the specific
	 * implementation that has been set as its interface layer's impl, at initialization time.
	 *
	 * @return the interface layer <i>facade</i> of the {@link SingletonThreadsDemiurge} class with the specific
	 * implementation that has been set as its interface layer's implementation.
	 */
	protected static SThreadsDemiurgeAccessor getDefault() {

		// Reading into a local keeps the null check and the return consistent.
		SThreadsDemiurgeAccessor accessor = SThreadsDemiurgeAccessor.DEFAULT;
		if ( accessor == null )
			throw new IllegalStateException("The default SThreadsDemiurgeAccessor is null. That shouldn't happen ever.");

		return accessor;
	}


	/**
	 * This method allows to set the specific implementation that will be used as the interface layer of the {@link SingletonThreadsDemiurge} class.
	 *
	 * @param accessor the specific implementation that will be used as the interface layer of the {@link SingletonThreadsDemiurge} class.
	 * @throws IllegalStateException if the {@link SThreadsDemiurgeAccessor#DEFAULT} field has already been set up (to a non-null) value before.
	 */
	public static void setDefault(SThreadsDemiurgeAccessor accessor) {

		// A second registration throws; the check and the write are not atomic.
		if ( DEFAULT != null )
			throw new IllegalStateException();

		DEFAULT = accessor;
	}


	/**
	 * This is an empty protected constructor to be called only by its subclasses in turn implementing the interface layer of class {@link SingletonThreadsDemiurge}.
	 */
	protected SThreadsDemiurgeAccessor() {}




	/**
	 * This is an abstract method to be implemented by the delegating class.
	 *
	 * @return the interface layer <i>facade</i> of the {@link SingletonThreadsDemiurge} class.
	 */
	protected abstract SingletonThreadsDemiurge getUniqueInstanceFacade();


}
