package org.braretro.kernel;

import org.braretro.exceptions.SingletonObjectException;

/**
 * Holds one process-wide implementation, registered once by setDefault, that the exceptions
 * package reaches through getDefault; the abstract methods mirror the exception's constructor
 * overloads.
 */
public abstract class SOExceptionAccessor {

	
	/**
	 * The field is volatile since it might be read in a thread different than its modifier's.
	 */
	private static volatile SOExceptionAccessor DEFAULT;
	

	/**
	 * This method provides the interface layer of the {@link SingletonObjectException} class with the specific 
	 * implementation that has been set as its interface layer's impl, at initialization time.
	 * 
	 * @return the interface layer <i>facade</i> of the {@link SingletonObjectException} class with the specific 
	 * implementation that has been set as its interface layer's implementation. 
	 */
	protected static SOExceptionAccessor getDefault() {

		// Reads the volatile field once into a local so the null check and the returned value see
		// the same reference.
		SOExceptionAccessor accessor = SOExceptionAccessor.DEFAULT;
		// A null here means setDefault was never called, so registration must run before any
		// exception is built through this accessor.
		if ( accessor == null )
			throw new IllegalStateException("The default SOExceptionAccessor is null. That shouldn't happen ever.");

		return accessor;
	}

	
	/**
	 * This method allows to set the specific implementation that will be used as the interface layer of the {@link SingletonObjectException} class.
	 *  
	 * @param accessor the specific implementation that will be used as the interface layer of the {@link SingletonObjectException} class.
	 * @throws IllegalStateException if the {@link SOExceptionAccessor#DEFAULT} field has already been set up (to a non-null) value before. 
	 */
	public static void setDefault(SOExceptionAccessor accessor) {
		
		// The check and the assignment are not atomic: two threads calling setDefault at the same
		// time can both pass the check, and the later write wins.
		if ( DEFAULT != null )
			throw new IllegalStateException();
		
		// Passing null is accepted and leaves the field unset, so a later setDefault call still
		// succeeds.
		DEFAULT = accessor;
	}

	
	/**
	 * This is an empty protected constructor to be called only by its subclasses in turn implementing the interface layer of class {@link SingletonObjectException}.
	 */
	protected SOExceptionAccessor() {}

	
	
	/**
	 * This is an abstract method to be implemented by the delegating class.
	 * 
	 * @return the interface layer <i>facade</i> of the {@link SingletonObjectException} class. 
	 */
	protected abstract SingletonObjectException SingletonObjectExceptionFacade();
	

	/**
	 * This is an abstract method to be implemented by the delegating class.
	 * 
	 * @param message the message for the exception instance.
	 * @return the interface layer <i>facade</i> of the {@link SingletonObjectException} class. 
	 */
	protected abstract SingletonObjectException SingletonObjectExceptionFacade(String message);


	/**
	 * This is an abstract method to be implemented by the delegating class.
	 *
	 * @param message the message for the exception instance.
	 * @param className the name of the class that builds the exception.
	 * @param methodName the name of the method that builds the exception.
	 * @return the interface layer <i>facade</i> of the {@link SingletonObjectException} class.
	 */
	protected abstract SingletonObjectException SingletonObjectExceptionFacade(String message, String className, String methodName);

	/**
	 * This is an abstract method to be implemented by the delegating class.
	 *
	 * @param cause the "root" cause for the exception instance.
	 * @return the interface layer <i>facade</i> of the {@link SingletonObjectException} class.
	 */
	protected abstract SingletonObjectException SingletonObjectExceptionFacade(Throwable cause);


	/**
	 * This is an abstract method to be implemented by the delegating class.
	 * 
	 * @param message the message for the exception instance.
	 * @param cause the "root" cause for the exception instance.
	 * @return the interface layer <i>facade</i> of the {@link SingletonObjectException} class. 
	 */
	protected abstract SingletonObjectException SingletonObjectExceptionFacade(String message, Throwable cause);


	/**
	 * This is an abstract method to be implemented by the delegating class.
	 *
	 * @param message the message for the exception instance.
	 * @param className the name of the class that builds the exception.
	 * @param methodName the name of the method that builds the exception.
	 * @param cause the "root" cause for the exception instance.
	 * @return the interface layer <i>facade</i> of the {@link SingletonObjectException} class.
	 */
	protected abstract SingletonObjectException SingletonObjectExceptionFacade(String message, String className, String methodName, Throwable cause);

	
	/**
	 * This is an abstract method to be implemented by the delegating class.
	 * 
	 * @param message the message for the exception instance.
	 * @param cause the "root" cause for the exception instance.
	 * @param enableSuppression whether or not suppression is enabled or disabled.
	 * @param writableStackTrace whether or not the stack trace should be writable. 
	 * @return the interface layer <i>facade</i> of the {@link SingletonObjectException} class. 
	 */
	protected abstract SingletonObjectException SingletonObjectExceptionFacade(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace);


	/**
	 * This is an abstract method to be implemented by the delegating class.
	 *
	 * @param message the message for the exception instance.
	 * @param className the name of the class that builds the exception.
	 * @param methodName the name of the method that builds the exception.
	 * @param cause the "root" cause for the exception instance.
	 * @param enableSuppression whether or not suppression is enabled or disabled.
	 * @param writableStackTrace whether or not the stack trace should be writable.
	 * @return the interface layer <i>facade</i> of the {@link SingletonObjectException} class.
	 */
	protected abstract SingletonObjectException SingletonObjectExceptionFacade(String message, String className, String methodName, Throwable cause, boolean enableSuppression, boolean writableStackTrace);

}
