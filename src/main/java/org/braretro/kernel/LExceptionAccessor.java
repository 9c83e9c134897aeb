package org.braretro.kernel;

/**
 * Set-once slot that ExceptionsPackageRegister fills for the kernel package.
 */
public abstract class LExceptionAccessor {

	/**
	 * The field is volatile since it might be read in a thread different than its modifier's.
	 */
	private static volatile LExceptionAccessor DEFAULT;

	/**
	 * @return the implementation set through setDefault.
	 * @throws IllegalStateException if none has been set yet.
	 */
	protected static LExceptionAccessor getDefault() {

		// The volatile field is read once into a local, so the null check and the return see the
		// same value.
		LExceptionAccessor accessor = LExceptionAccessor.DEFAULT;
		if ( accessor == null )
			throw new IllegalStateException("The default LExceptionAccessor is null. That shouldn't happen ever.");

		return accessor;
	}

	/**
	 * @throws IllegalStateException if the {@link LExceptionAccessor#DEFAULT} field has already been set up (to a non-null) value before.
	 */
	public static void setDefault(LExceptionAccessor accessor) {

		// Set-once: any later call throws once a non-null accessor is stored; storing null leaves
		// the slot open.
		if ( DEFAULT != null )
			throw new IllegalStateException();

		DEFAULT = accessor;
	}

	/**
	 * This is an empty protected constructor to be called only by its subclasses.
	 */
	protected LExceptionAccessor() {}

}
