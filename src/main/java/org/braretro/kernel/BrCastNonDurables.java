package org.braretro.kernel;

import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;
import org.braretro.errors.Errors;
import org.braretro.exceptions.MessageBusDriverException;
import org.braretro.utils.StackTraceInfo;
import org.braretro.utils.ValidationUtils;

/**
 * This class is the one that allows a developer to choose a broadcast Non Durables interaction with the Kernel.
 * 
 *
 */
public final class BrCastNonDurables {
	
   /* members */
	private static String className = BrCastNonDurables.class.getSimpleName();
	/**
	 * The logger is static, so every instance of this class writes to the same log category.
	 */
	private static Logger logger = Logger.getLogger( BrCastNonDurables.class );
	/**
	 * This header starts every error line written by this class, so all its log lines can be found
	 * by searching for one prefix.
	 */
	private static String logHeader = "MESSAGE BUS DRIVER: " + className + "#: ";
	
	/* constructors */
	BrCastNonDurables(){}
	
	/* Private methods */
	
	/**
	 * This method checks if the string provided is usable as a destination. If it is not usable, we throw a MessageBusDriverException to indicate that we cannot use it.
	 *  In this context, the destination is a 'exchange'.
	 * @param destination
	 * @throws MessageBusDriverException
	 */
	private void checkDestination( String destination ) throws MessageBusDriverException {
		
		// There is a ValidationUtils class where we can find some methods to check Strings and objects.
		ValidationUtils valUtil = new ValidationUtils();
		
		// Whatever usableString rejects never reaches the broker. The same check is reused for
		// consumer tags in stopPush.
		if ( !valUtil.usableString( destination ) ){
			// We cannot use that destination. We throw a MessageBusDriverException and we finish here.
			MessageBusDriverException exception = MBDExceptionAccessor.getDefault().MessageBusDriverExceptionFacade( "The destination provided is not valid: " + destination, className, StackTraceInfo.getCurrentMethodName() );
		    // The code and both descriptions are copied from the ILLEGAL_DESTINATION error, so
		    // callers can switch on CODE instead of parsing the message text.
		    exception.CODE = Errors.ILLEGAL_DESTINATION.getCode();
		    exception.SHORT_DESCRIPTION = Errors.ILLEGAL_DESTINATION.getShortDescription();
		    exception.LONG_DESCRIPTION = Errors.ILLEGAL_DESTINATION.getLongDescription();
		    throw exception;
		}
		
	}// End of the checkDestination method.
	
	
	/**
	 * This method checks if the message provided is usable or not. Not usable means that is null.
	 * @param message
	 * @throws MessageBusDriverException
	 */
	private void checkMessage( byte[] message ) throws MessageBusDriverException {
		
		// Only null is rejected here. An empty byte array passes this check and is sent as it is.
		if ( message == null ){
			// We cannot send a null message. We throw a MessageBusDriverException and finish here.
			// We don't care what the content of the byte array could be.
			MessageBusDriverException exception = MBDExceptionAccessor.getDefault().MessageBusDriverExceptionFacade( "The message about to send is null. We won't send it. ", 
					                        className, StackTraceInfo.getCurrentMethodName() );
		    // The exception is tagged with the NULL_MESSAGE error code and its descriptions.
		    exception.CODE = Errors.NULL_MESSAGE.getCode();
		    exception.SHORT_DESCRIPTION = Errors.NULL_MESSAGE.getShortDescription();
		    exception.LONG_DESCRIPTION = Errors.NULL_MESSAGE.getLongDescription();
		    throw exception;
		}
		
	}// End of the checkMessage method.
	
	
	/**
	 * This method checks if the callback queue provided is usable or not. Not usable means that is null.
	 * @param queue
	 * @throws MessageBusDriverException
	 */
	private void checkCallbackQueue ( LinkedBlockingQueue<byte[]> queue  ) throws MessageBusDriverException {
		
		// Only null is rejected here. A queue that is already full or already in use elsewhere is
		// accepted.
		if ( queue == null ){
			// We won't use a null queue to hold the incoming messages. We throw a MessageBusDriverException and finish here.
			MessageBusDriverException exception = MBDExceptionAccessor.getDefault().MessageBusDriverExceptionFacade( "The queue passed as a callback object is null. We won't use it. ", 
					                                                 className, StackTraceInfo.getCurrentMethodName() );
		    // The exception is tagged with the NULL_QUEUE error code and its descriptions.
		    exception.CODE = Errors.NULL_QUEUE.getCode();
		    exception.SHORT_DESCRIPTION = Errors.NULL_QUEUE.getShortDescription();
		    exception.LONG_DESCRIPTION = Errors.NULL_QUEUE.getLongDescription();
		    throw exception;
		}
		
	}// End of the checkCallbackQueue method.
	
	
	/* public methods */
	
	/**
	 * This method publishes the array of bytes provided to the exchange, whose name has to be provided.
	 * Errors while sending are logged, not thrown.
	 * @param exchangeName
	 * @param message
	 * @throws MessageBusDriverException if the exchange name or the message are not usable.
	 */
	public void basicSend( String exchangeName, byte[] message ) throws MessageBusDriverException {
		
		// We have to check that the destination (exchange name) provided is usable. If not, we will receive a MessageBusDriverException, and won't continue.
		checkDestination( exchangeName );
		
		// We have to check that the message provided is usable. If not, we will receive a MessageBusDriverException, and won't continue.
		checkMessage( message );
		
		// A new auxiliary object is created on every call, so no state is kept between sends.
		PubSubBroadcastAuxiliary aux = new PubSubBroadcastAuxiliary();
		
		// Only the validation failures above reach the caller. A failure inside the send itself is
		// only logged, so the caller cannot tell whether the message went out.
		try {
			aux.BasicSend( exchangeName, message );
			
		}catch( MessageBusDriverException e ){
			// We catch the exception and we tell the user/programmer/administrator about it. We don't rethrow it.
			logger.error( logHeader + StackTraceInfo.getCurrentMethodName() + ": There was a MessageBusDriver exception when we tried to perform a basicSend. " +
					      "Please, check it out. This is the info we gathered: " );
			// Each field of the driver exception is logged on its own line, so the error code
			// appears even when the descriptions are null.
			logger.error( logHeader + StackTraceInfo.getCurrentMethodName() + ": ERROR CODE: " +  e.CODE );
			logger.error( logHeader + StackTraceInfo.getCurrentMethodName() + ": ERROR SHORT DESCRIPTION: " +  e.SHORT_DESCRIPTION );
			logger.error( logHeader + StackTraceInfo.getCurrentMethodName() + ": ERROR LONG DESCRIPTION: " +  e.LONG_DESCRIPTION );
			logger.error( logHeader + StackTraceInfo.getCurrentMethodName() + ": ERROR exception message: " +  e.getMessage() );
		}
		
	}// End of the basicSend method.
	
	
	/**
	 * This method returns a single message (byte[]) consumed from the exchange provided, waiting at most the timeout given.
	 * @param exchangeName: the name of the exchange from which we want to consume.
	 * @param timeout: this is the time, in milliseconds, that we want to wait for a message to consume.
	 * @return the message consumed.
	 * @throws MessageBusDriverException
	 */
	public byte[] singlePush( String exchangeName, Long timeout ) throws MessageBusDriverException {
		
		// Only the destination is checked here; the timeout is passed through as it is.
		checkDestination( exchangeName );
		
		// No check is made on the timeout here. A null or negative value is passed to the
		// auxiliary unchanged.
		PubSubBroadcastAuxiliary aux = new PubSubBroadcastAuxiliary();
		
		// Exceptions from the auxiliary are not caught here, so they reach the caller, unlike in
		// basicSend.
		return aux.NonDurableQueue_SinglePush( exchangeName, timeout );
		
	}// End of the singlePush method.
	
	
	/**
	 * This method starts a 'push' from the ESB-server to the client, delivering the incoming messages into the results queue provided.
	 * If the push cannot be started, a fake push is performed instead.
	 * @param exchangeName
	 * @param resultsQueue
	 * @return
	 */
	public String startPush ( String exchangeName, LinkedBlockingQueue<byte[]> resultsQueue ) {
		
	    // We have to check that the destination and the results queue provided are usable. If not, we will receive a MessageBusDriverException.
		// We will use the variable below to indicate if we shall fake the non durable push or not.
		boolean fakeThePush = false;
		
		// Validation errors never escape this method. They only switch it to the fake push, so a
		// caller can get a result back for an invalid exchange or a null queue.
		try {
			checkDestination( exchangeName );
			checkCallbackQueue( resultsQueue );
			
		}catch ( MessageBusDriverException initialCheckException ) {
			
			// Something went wrong. We won't start a real push.
			logger.error( logHeader + StackTraceInfo.getCurrentMethodName() + ": There was a MessageBusDriver exception when we tried to start a push, during the initial checks. " +
					      "Please, check it out. This is the info we gathered: " );
			logger.error( logHeader + StackTraceInfo.getCurrentMethodName() + ": ERROR CODE: " +  initialCheckException.CODE );
			logger.error( logHeader + StackTraceInfo.getCurrentMethodName() + ": ERROR SHORT DESCRIPTION: " +  initialCheckException.SHORT_DESCRIPTION );
			logger.error( logHeader + StackTraceInfo.getCurrentMethodName() + ": ERROR LONG DESCRIPTION: " +  initialCheckException.LONG_DESCRIPTION );
			logger.error( logHeader + StackTraceInfo.getCurrentMethodName() + ": ERROR exception message: " +  initialCheckException.getMessage() );
			
			// Instead of throwing to the client, we are going to fake the push.
			fakeThePush = true;
		}
		
		// One auxiliary object serves both the real push and the fake push, whichever of them
		// runs.
		PubSubBroadcastAuxiliary aux = new PubSubBroadcastAuxiliary();
		
        // If, for some reason, we cannot perform the continuous push, we will perform what is called a fake push.
		if ( !fakeThePush ){
			
			// A successful real push returns here. Control continues below only if the push threw.
			try {
				return aux.NonDurableQueue_ContinuousPush( exchangeName, resultsQueue );
				
			}catch( IllegalStateException e ){
				// An IllegalStateException from the real push is handled the same way as a driver
				// exception: the method falls back to the fake push instead of throwing.
				logger.error( logHeader + StackTraceInfo.getCurrentMethodName() + ": There was a IllegalStateException exception when we tried to start a push. " +
					      "Please, check it out. The exception message was: " + e.getMessage() );
				// As we could not perform the push, the fake push will be done.
				fakeThePush = true;
				
			}catch( MessageBusDriverException e ){
				logger.error( logHeader + StackTraceInfo.getCurrentMethodName() + ": There was a MessageBusDriver exception when we tried to start a push. " +
					      "Please, check it out. This is the info we gathered: " );
				logger.error( logHeader + StackTraceInfo.getCurrentMethodName() + ": ERROR CODE: " +  e.CODE );
				logger.error( logHeader + StackTraceInfo.getCurrentMethodName() + ": ERROR SHORT DESCRIPTION: " +  e.SHORT_DESCRIPTION );
				logger.error( logHeader + StackTraceInfo.getCurrentMethodName() + ": ERROR LONG DESCRIPTION: " +  e.LONG_DESCRIPTION );
				logger.error( logHeader + StackTraceInfo.getCurrentMethodName() + ": ERROR exception message: " +  e.getMessage() );
				// As we could not perform the push, the fake push will be done.
				fakeThePush = true;
			}
		}

		// fakeThePush is true on every path that reaches this point, so the fake push always runs
		// here.
		if ( fakeThePush ){
			return aux.fakeNonDurableQueue_ContinuousPush( exchangeName, resultsQueue );
		}
		
	    // This null is only reachable if the flag logic above is changed.
	    return null;
		
	}// End of the startPush method.
	
	
	/**
	 * This method re-starts a 'push' from the ESB-server to the client for a consumer that already exists at client-side,
	 *  identified by its client-owned consumer tag.
	 * @param exchangeName
	 * @param resultsQueue
	 * @param clientOwnedConsumerTag
	 */
	void reStartPush ( String exchangeName, LinkedBlockingQueue<byte[]> resultsQueue, String clientOwnedConsumerTag ) {
		
	    // We have to check that the destination and the results queue provided are usable. If not, we will receive a MessageBusDriverException.
		try {
			// Unlike startPush, a failed check here does not stop the method. The re-push is still
			// attempted with the same invalid arguments.
			checkDestination( exchangeName );
			checkCallbackQueue( resultsQueue );
			
		}catch ( MessageBusDriverException initialCheckException ) {
			// Something went wrong. We just log it.
			logger.error( logHeader + StackTraceInfo.getCurrentMethodName() + ": There was a MessageBusDriver exception when we tried to RE-start a push, during the initial checks. " +
					      "Please, check it out. This is the info we gathered: " );
			logger.error( logHeader + StackTraceInfo.getCurrentMethodName() + ": ERROR CODE: " +  initialCheckException.CODE );
			logger.error( logHeader + StackTraceInfo.getCurrentMethodName() + ": ERROR SHORT DESCRIPTION: " +  initialCheckException.SHORT_DESCRIPTION );
			logger.error( logHeader + StackTraceInfo.getCurrentMethodName() + ": ERROR LONG DESCRIPTION: " +  initialCheckException.LONG_DESCRIPTION );
			logger.error( logHeader + StackTraceInfo.getCurrentMethodName() + ": ERROR exception message: " +  initialCheckException.getMessage() );
		}
		
		// The auxiliary object is created even when the checks above have failed.
		PubSubBroadcastAuxiliary aux = new PubSubBroadcastAuxiliary();
		
        // Nothing is returned and nothing is rethrown, so the caller cannot tell whether the
        // re-push succeeded.
        try {
        	// Just invoke the continuous push again for the client-owned consumer tag.
        	aux.NonDurableQueue_reContinuousPush( exchangeName, resultsQueue, clientOwnedConsumerTag );
        	
        }catch( IllegalStateException e ){
        	// An IllegalStateException is only logged, and there is no fallback to a fake push
        	// here.
        	logger.error( logHeader + StackTraceInfo.getCurrentMethodName() + ": There was a IllegalStateException exception when we tried to RE-start a push. " +
					      "Please, check it out. The exception message was: " + e.getMessage() );
        	
        }catch( MessageBusDriverException e ){
			logger.error( logHeader + StackTraceInfo.getCurrentMethodName() + ": There was a MessageBusDriver exception when we tried to RE-start a push. " +
					      "Please, check it out. This is the info we gathered: " );
			logger.error( logHeader + StackTraceInfo.getCurrentMethodName() + ": ERROR CODE: " +  e.CODE );
			logger.error( logHeader + StackTraceInfo.getCurrentMethodName() + ": ERROR SHORT DESCRIPTION: " +  e.SHORT_DESCRIPTION );
			logger.error( logHeader + StackTraceInfo.getCurrentMethodName() + ": ERROR LONG DESCRIPTION: " +  e.LONG_DESCRIPTION );
			logger.error( logHeader + StackTraceInfo.getCurrentMethodName() + ": ERROR exception message: " +  e.getMessage() );
	    }
		
	}// End of the reStartPush method.
	
	
	/**
	 * This method will stop the push identified by the consumer tag provided (the exchange name is not needed here): the
	 *  corresponding consumer and its channel are removed and cancelled.
	 * @param consumerTag
	 * @throws MessageBusDriverException
	 */
	public void stopPush ( String consumerTag ) throws MessageBusDriverException {
		
		// The consumer tag goes through the destination check, so a tag that usableString rejects
		// throws ILLEGAL_DESTINATION.
		checkDestination( consumerTag );
		
		// The consumer and its channel are looked up by consumer tag alone. The exchange name is
		// not needed.
		SingletonResourcesManager.getUniqueInstance().removeAndCancelConsumerAndChannel( consumerTag );
		
	}// End of the method stopPush.
	

}
