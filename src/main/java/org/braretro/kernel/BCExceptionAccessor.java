package org.braretro.kernel;

/**
 * Set-once slot that ExceptionsPackageRegister fills for the kernel package.
 */
public abstract class BCExceptionAccessor {

	/**
	 * The field is volatile since it might be read in a thread different than its modifier's.
	 */
	private static volatile BCExceptionAccessor DEFAULT;

	/**
	 * @return the implementation set through setDefault.
	 * @throws IllegalStateException if none has been set yet.
	 */
	protected static BCExceptionAccessor getDefault() {

		// The volatile field is read once into a local, so the null check and the return see the
		// same value.
		BCExceptionAccessor accessor = BCExceptionAccessor.DEFAULT;
		if ( accessor == null )
			throw new IllegalStateException("The default BCExceptionAccessor is null. That shouldn't happen ever.");

		return accessor;
	}

	/**
	 * @throws IllegalStateException if the {@link BCExceptionAccessor#DEFAULT} field has already been set up (to a non-null) value before.
	 */
	public static void setDefault(BCExceptionAccessor accessor) {

		// Set-once: a second non-null registration throws, even with the same accessor; passing
		// null leaves the slot open.
		if ( DEFAULT != null )
			throw new IllegalStateException();

		DEFAULT = accessor;
	}

	/**
	 * This is an empty protected constructor to be called only by its subclasses.
	 */
	protected BCExceptionAccessor() {}

}
