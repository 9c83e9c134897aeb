package org.braretro.utils;

import org.braretro.exceptions.NetworkUtilsException;

/**
 * Holds one process-wide implementation, registered once by setDefault, through which this package creates {@link NetworkUtilsException} instances.
 */
public abstract class NUExceptionAccessor {

	/**
	 * The field is volatile since it might be read in a thread different than its modifier's.
	 */
	private static volatile NUExceptionAccessor DEFAULT;

	/**
	 * @return the implementation set through setDefault.
	 * @throws IllegalStateException if none has been set yet.
	 */
	protected static NUExceptionAccessor getDefault() {

		// The volatile field is read once into a local, so the null check and the return see the
		// same value.
		NUExceptionAccessor accessor = NUExceptionAccessor.DEFAULT;
		if ( accessor == null )
			throw new IllegalStateException("The default NUExceptionAccessor is null. That shouldn't happen ever.");

		// Never null here, so callers can call NetworkUtilsExceptionFacade on the result directly.
		return accessor;
	}

	/**
	 * @throws IllegalStateException if the {@link NUExceptionAccessor#DEFAULT} field has already been set up (to a non-null) value before.
	 */
	public static void setDefault(NUExceptionAccessor accessor) {

		// Set-once: a second non-null registration throws, even with the same accessor; passing
		// null leaves the slot open.
		if ( DEFAULT != null )
			throw new IllegalStateException();

		// The volatile write makes the accessor visible to threads that later call getDefault.
		DEFAULT = accessor;
	}

	/**
	 * This is an empty protected constructor to be called only by its subclasses.
	 */
	protected NUExceptionAccessor() {}

	/**
	 * @param message the message for the exception instance.
	 * @param className the class where the exception is raised.
	 * @param methodName the method where the exception is raised.
	 * @return the interface layer <i>facade</i> of the {@link NetworkUtilsException} class.
	 */
	protected abstract NetworkUtilsException NetworkUtilsExceptionFacade(String message, String className, String methodName);

}
