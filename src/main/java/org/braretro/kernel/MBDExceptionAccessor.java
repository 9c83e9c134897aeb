package org.braretro.kernel;

import org.braretro.exceptions.MessageBusDriverException;

/**
 * Holds one process-wide implementation, registered once by setDefault, through which the kernel creates {@link MessageBusDriverException} instances.
 */
public abstract class MBDExceptionAccessor {

	/**
	 * The field is volatile since it might be read in a thread different than its modifier's.
	 */
	private static volatile MBDExceptionAccessor DEFAULT;

	/**
	 * @return the implementation set through setDefault.
	 * @throws IllegalStateException if none has been set yet.
	 */
	protected static MBDExceptionAccessor getDefault() {

		// The volatile field is read once into a local, so the null check and the return see the
		// same value.
		MBDExceptionAccessor accessor = MBDExceptionAccessor.DEFAULT;
		if ( accessor == null )
			throw new IllegalStateException("The default MBDExceptionAccessor is null. That shouldn't happen ever.");

		// Never null here, so callers can call MessageBusDriverExceptionFacade on the result
		// directly.
		return accessor;
	}

	/**
	 * @throws IllegalStateException if the {@link MBDExceptionAccessor#DEFAULT} field has already been set up (to a non-null) value before.
	 */
	public static void setDefault(MBDExceptionAccessor accessor) {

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
	protected MBDExceptionAccessor() {}

	/**
	 * @param message the message for the exception instance.
	 * @param className the class where the exception is raised.
	 * @param methodName the method where the exception is raised.
	 * @return the interface layer <i>facade</i> of the {@link MessageBusDriverException} class.
	 */
	protected abstract MessageBusDriverException MessageBusDriverExceptionFacade(String message, String className, String methodName);

}
