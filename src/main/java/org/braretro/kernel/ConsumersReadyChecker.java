package org.braretro.kernel;

import com.rabbitmq.client.DefaultConsumer;

import org.apache.log4j.Logger;
import org.braretro.errors.Errors;
import org.braretro.exceptions.MessageBusDriverException;
import org.braretro.utils.StackTraceInfo;

/**
 * This class helps us to avert inconsistencies when we use the asynchronous consuming method. Each consumer
 *  has associated one consumer tag, and if for some reason we cannot obtain it, we cannot provide to the
 *  client app the queue of results properly handled.<br>
 *  To handle the little delay in the asynch return of the consumer tag from the broker to the client driver,
 *  we centralise here the code that waits for it.
 * 
 *
 */
final class ConsumersReadyChecker  {

	/* Members. */
	private static Logger logger = Logger.getLogger( ConsumersReadyChecker.class );
	/**
	 * The simple name is used in exception messages and in the log header.
	 */
	private static String className = ConsumersReadyChecker.class.getSimpleName();
	/**
	 * Unlike other classes in this package, this header begins with a space and has no colon after
	 * the '#'.
	 */
	private static String logHeader = " MESSAGE BUS DRIVER: " + className + "#" ;
	
	// The tries to obtain the consumer tag are bounded, and in case they are not enough to obtain it, we
	//  throw an exception.
	private int tries = 200;
	
	// The total time, in milliseconds, that we will wait for a consumer tag to come to the Kernel layer.
	private long wait = 4000;
	
	
	/* Private methods. */
	/**
	 * This method builds the exception notifying about the inconsistency over the
	 *  [ NULL / Broken( thread interruption) ] consumer tag.
	 * @param givingUpTime: the time when we are done waiting for the consumer tag to be returned for the broker.
	 * @param header: the log header of the caller.
	 * @param timeWaiting: how much time waited the client app for the consumer tag to be returned by the broker.
	 * @param ie: the InterruptedException, if there was one, whose message is added to the MBD Exception message.<br>
	 *  If we don't have a IE exception, it is null.
	 * @return
	 */
	private MessageBusDriverException unavailableConsumerTag( long givingUpTime, String header, long timeWaiting, InterruptedException ie ) {
		
		// timeWaiting is the sum of the planned sleep slices, not the measured elapsed time. The
		// give-up time is an epoch value in milliseconds.
		String message = "We couldn't obtain a 'consumerTag' from the servers-brokers (via the basicConsume method) in " + timeWaiting + " milliseconds. "
				       + "There could be some issue with the network, or the brokers, which might be overloaded or suffering from some problem. "
				       + "We gave up at " + givingUpTime + " epoch, in milliseconds.";
		
		// ie is null when the method is called after a normal timeout. A message is added only
		// when the wait was interrupted.
		if ( ie != null ){
			// We add some info about the interrupted exception.
			message = message + " Besides, there was a InterruptedException while we were waiting for the server to return the 'consumerTag'. "
					+ "The exception message was: " + ie.getMessage();
		}// End of 'if', for the content of the message for the exception.
		
		// The header argument is not used when building the exception. Only the class name and the
		// current method name are passed.
		MessageBusDriverException exception = MBDExceptionAccessor.getDefault().MessageBusDriverExceptionFacade( message, className, StackTraceInfo.getCurrentMethodName() );
	    exception.CODE = Errors.UNAVAILABLE_CONSUMER_TAG.getCode();
	    exception.SHORT_DESCRIPTION = Errors.UNAVAILABLE_CONSUMER_TAG.getShortDescription();
	    exception.LONG_DESCRIPTION = Errors.UNAVAILABLE_CONSUMER_TAG.getLongDescription();
	    
	    // The exception is returned rather than thrown, so each caller decides when to throw it.
	    return exception;
		
	}// End of the unavailableConsumerTag method.
	
	
	/* Public method . */
	
	/**
	 * This method checks if the consumerTag for the object provided is null. If it is, we wait
	 *  until the client driver receives it, or we give up.
	 * @param consumer
	 * @throws MessageBusDriverException
	 */
	void checkConsumerTag( DefaultConsumer consumer ) throws MessageBusDriverException {
		
		// With tries = 200 and wait = 4000, each round sleeps 4000 / 200 = 20 ms, for about 4 s in
		// total.
		int rounds = 0;
		long timeWaiting = 0;
		
		// The loop exits as soon as the tag is set, which the client library does in
		// handleConsumeOk, or after 200 rounds.
		while ( consumer.getConsumerTag() == null  &&  rounds < tries ){
			// Exit condition (false): until we obtain a server-side consumer tag and set it in the consumer object, or until we give up.
			
			timeWaiting = timeWaiting + ( wait / tries );
			
			// After waiting for a time, we will re - check again and finally, we will exit the loop.
			rounds++;
			
			// Integer division is used: if wait were smaller than tries, each sleep would be 0 ms
			// and the loop would spin without pausing.
			try {
				Thread.sleep( wait / tries );
				
			}catch( InterruptedException e ){
				
				// An interrupt ends the wait at once. The interrupted flag is not restored before
				// the exception is thrown.
				long giveUpTime = System.currentTimeMillis();
				
				// We will notify that we don't collect the consumer tag yet. The exception reports only
				// the slices added so far, including the one that was interrupted.
				throw unavailableConsumerTag( giveUpTime, logHeader + StackTraceInfo.getCurrentMethodName(), timeWaiting, e );

			}// End of the interruption exception block.
			
		}// End of the waiting loop.
		
		// The tag is checked once more, because it may have been set during the final sleep.
		if ( consumer.getConsumerTag() == null ){
			// We give up: we cannot obtain a consumer tag at this point.
			
			long giveUpTime = System.currentTimeMillis();
			
			// UNAVAILABLE_CONSUMER_TAG is thrown with no InterruptedException attached.
			throw unavailableConsumerTag( giveUpTime, logHeader + StackTraceInfo.getCurrentMethodName(), timeWaiting, null );
			
		}
		
	}// End of the checkConsumerTag method.
	

}
