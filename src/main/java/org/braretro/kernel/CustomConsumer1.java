package org.braretro.kernel;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;
import com.rabbitmq.client.ShutdownSignalException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;
import org.braretro.exceptions.MessageBusDriverException;
import org.braretro.exceptions.SingletonObjectException;
import org.braretro.utils.StackTraceInfo;

/**
 * Consumer that puts every message delivered into a queue of results.
 * <br>
 * In this class we also keep the exchange name and the creation method (it could be
 *  'basicCreate' or 'queueingCreate'), as well as the client-owned consumer tag.
 *  
 *
 */
final class CustomConsumer1 extends DefaultConsumer {

	/* Members. */
	private static Logger logger = Logger.getLogger( CustomConsumer1.class );
	
	/**
	 * The class name appears both in the log header and in the cancellation messages.
	 */
	private static String className = CustomConsumer1.class.getSimpleName();
	/**
	 * This header begins with a space and ends with '#', matching ConsumersReadyChecker.
	 */
	private static String logHeader = " MESSAGE BUS DRIVER: " + className + "#" ;
	
	// The queue of byte arrays which we are going to fill with the messages delivered to this consumer.
	private LinkedBlockingQueue<byte[]> resultsQueue = null;
	
	/**
	 * These fields are stored exactly as given. The constructor does not validate them.
	 */
	private String exchangeName = null;
	
	// This could be 'basicCreate' or 'queueingCreate'.
	private String creationMethod = null;
	
	// This is the client owned consumer tag assigned to this consumer associated to this client user app. In this case, this will
	// be the 'consumer part of the user'.
	private String clientOwnedConsumerTag = null;
	
	/* Constructors. */
	
	/* We don't accept an empty constructor. */
	
	CustomConsumer1 ( String exchangeName, String creationMethod, Channel channel, LinkedBlockingQueue<byte[]> resultsQueue ){
		
		// The channel is handed to DefaultConsumer, which owns it for acknowledgements and for
		// getChannel().
		super( channel );
		
		// The exchange name is stored so it can be read back later through getExchangeName.
		this.exchangeName = exchangeName;
		
		// The creation method is stored so it can be read back later through getCreationMethod.
		this.creationMethod = creationMethod;
		
		// The caller's own queue is kept, so deliveries appear directly in the queue the user app
		// holds.
		this.resultsQueue = resultsQueue;
		
	}
	
	
	/* Methods (public or package level). */
	/**
	 * This method allows the Client Communications Driver logic to assign the 'clientOwnedConsumerTag' just after
	 * the execution of the constructor.
	 * @param COConsumerTag
	 */
	public void setClientOwnedConsumerTag ( String COConsumerTag ){
		
		// The tag stays null until this setter is called. cleanAll and reSubscribe pass whatever
		// value it holds at the time they run.
		clientOwnedConsumerTag = COConsumerTag;
		
	}
	
	
	/**
	 * This method allows us to recover the queue of results.
	 * @return
	 */
	public LinkedBlockingQueue<byte[]> getResultsQueue() {
		
		// This returns null once cleanAll or reSubscribe has run.
		return resultsQueue;
		
	}// end of the getResultsQueue method.
	
	
	/**
	 * This method allows us to get the exchange name.
	 * @return
	 */
	public String getExchangeName() {
		
		// Returns the exchange name given to the constructor.
		return exchangeName;
		
	}// End of the getExchangeName method.
	
	
	/**
	 * This method allows us to get the creation method.
	 * @return
	 */
	public String getCreationMethod() {
		
		// Returns the creation method given to the constructor.
		return creationMethod;
		
	}// End of the getCreationMethod method.
	
	
	/**
	 * This method will allow us to get the client-owned consumer tag.
	 * @return
	 */
	public String getClientOwnedConsumerTag(){
		
		// Returns null if setClientOwnedConsumerTag has not been called yet.
		return clientOwnedConsumerTag;
		
	}// End of getClientOwnedConsumerTag method.
	
	
	/**
	 * This method will allow us to clean all the members of the CC1 consumer.
	 */
	private void cleanAll (){
		
		// Only this consumer's reference is cleared. The user app's own reference to the queue is
		// not affected.
		resultsQueue = null;
		// We will stop consumption, remove the duo consumer and channel from the repository.
		SingletonResourcesManager.getUniqueInstance().removeAndCancelConsumerAndChannel( clientOwnedConsumerTag );
		
	}// End of the cleanAll method.
	
	
	/**
	 * The resubscription is keyed by the client-owned tag, not by the server-side tag.
	 */
	private void reSubscribe() throws MessageBusDriverException, SingletonObjectException {

		// This call comes before the field is cleared. If it throws, the queue reference is kept.
		SingletonResourcesManager.getUniqueInstance().reSubscribe( clientOwnedConsumerTag );
		// After this, any further delivery to this object fails on a null queue and is only
		// logged.
		resultsQueue = null;
		
	}// End of the reSubscribe method.

	/* Methods (protected or overloaded). */
	
	
	/**
	 * This is the method which is invoked when the consumer receives a message. We push the message into the queue of results;
	 *  if that fails, we only log an error.
	 */
	@Override
	public void handleDelivery ( String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body ) throws IOException {
		
		// add on a LinkedBlockingQueue throws NullPointerException for a null body, and
		// IllegalStateException when the queue is full.
		try { 
			
			// Push the message into the queue of results.
			resultsQueue.add( body );
			
		}catch( NullPointerException | IllegalStateException e ){
			
			// We check whether the message was a null reference.
			if ( body == null ){
				// A null body is logged and dropped. It is never placed in the queue.
				logger.error( logHeader + StackTraceInfo.getCurrentMethodName() + ": the message received was NULL." );
			}else{
				// If it was not null, could be something wrong because there was something in the byte array.
				logger.error( logHeader + StackTraceInfo.getCurrentMethodName() + ": there was something " +
						      "within the message just received that made the queue fail. The exception message was: " + e.getMessage() );
				
				// The body is decoded with the platform default charset, only so that it can be
				// logged.
				String message = new String( body );
				
				// An empty log line is written to separate the dumped message content from the
				// lines above.
				logger.error( logHeader + StackTraceInfo.getCurrentMethodName() + ": " );
				// This line introduces the message content written on the next log line.
				logger.error( logHeader + StackTraceInfo.getCurrentMethodName() + ": the content of the message is: " );
				// The full message content is logged at error level.
				logger.error( logHeader + StackTraceInfo.getCurrentMethodName() + ": " + message );
			}
			
		}catch( ClassCastException e ){
			
			// Nothing in the try block casts, so this handler is never reached.
			logger.error( logHeader + StackTraceInfo.getCurrentMethodName() + ": the message just received hadn't the appropriate format (byte[]). " +
					      		"Please, check this problem with the administrator of the broker(s)/server(s)." );
			
		}
		
	}// End of the handleDelivery method. 
	
	
	/**
	 *  Invoked when the consumer has been voluntarily cancelled. We just log it. 
	 */	
	@Override
	public void handleCancelOk ( String consumerTag ){
		
		// The superclass is called first, so DefaultConsumer's own handling runs before the log
		// line.
		super.handleCancelOk( consumerTag );
		// A voluntary cancel is logged at trace level only. The repository entry is not touched
		// here.
		logger.trace( logHeader + StackTraceInfo.getCurrentMethodName() + ": " + "the " + className +
				   " with this consumer tag: '" + consumerTag + "' was voluntarily cancelled." );
		
	}// End of the handleCancelOk method.
	
	
	/**
	 * This is a callback that will be executed when the consumer gets cancelled unexpectedly by the server.
	 * <br>
	 * We log the cancellation and then we resubscribe the user.
	 */
	@Override
	public void handleCancel ( String consumerTag ) throws IOException {
		
		// The superclass runs its own cancel handling before the resubscription below.
		super.handleCancel( consumerTag );
		
		// This message announces a removal of the consumer, but this method only calls
		// reSubscribe, not cleanAll.
		logger.error( logHeader + StackTraceInfo.getCurrentMethodName() + ": " + "the " + className + " with this server side consumer tag: '" +
				   consumerTag + "' was UNEXPECTEDLY cancelled" + " without our intervention. We will nullify all the driver's pointers, " + 
				   "will remove the consumer and its parent channel from the repository and then, we" +
				   "will resubscribe the user app. The client-owned consumer tag is: " + clientOwnedConsumerTag );
		
		// Only this consumer's reference is cleared by reSubscribe, so a queue reference held by
		// the user app stays valid.
		logger.warn( logHeader + StackTraceInfo.getCurrentMethodName() + ": " + "if the user app kept a pointer to the queue of " +
					 "results, it should still be available." );

		// Failures here are only logged. This runs on the client library's callback thread, so
		// nothing can be thrown back to the user.
		try {
			// Resubscription is driven by the client-owned tag held in this consumer.
			reSubscribe();
	
		}catch( MessageBusDriverException | SingletonObjectException e ){
			
			// The logged class name shows which of the two exception types occurred.
			logger.error( logHeader + StackTraceInfo.getCurrentMethodName() + ": " + "there was a " + e.getClass().getSimpleName() + " when we tried to re-subscribe. The exception message"
					+ " was: " + e.getMessage()  );
			
		}
		
	}// End of the handleCancel (consumer subscription cancelled) method.
	
	
	/**
	 * This is the method that will be invoked on the DefaultConsumer object when its corresponding channel, or the
	 *  underlying connection, gets shut down. We just log it.
	 */
	@Override
	public void handleShutdownSignal ( String consumerTag, ShutdownSignalException sig ){
		
		// The superclass runs its own shutdown handling before the log lines below.
		super.handleShutdownSignal( consumerTag, sig );
		
		// Nothing is cleaned up or resubscribed here. Recovery is left to the connection's
		// listener.
		logger.error( logHeader + StackTraceInfo.getCurrentMethodName() + ": " + "this consumer's channel, or the underlying connection, has been shut down." );
		// The shutdown cause is logged at warn level, next to the error line above.
		logger.warn( logHeader + StackTraceInfo.getCurrentMethodName() + ": " + "the connection's listener should manage the original " +
				"shut down. Anyway, the ShutdownSignalException was: " + sig.getMessage() );
		
	}// End of the handleShutdownSignal method.
	
	
	/**
	 * This method is called when an asynchronous consume has been successfully started.
	 */
	@Override
	public void handleConsumeOk ( String consumerTag ) {
		
		// The timestamps let the arrival of the tag be compared with the polling done by
		// ConsumersReadyChecker.
		logger.trace( logHeader + StackTraceInfo.getCurrentMethodName() + ": " + "[" + System.currentTimeMillis() + "] the consumer tag asynchronouslly received from the server is: " + consumerTag );
		
		// The superclass call stores the server tag, which is what ConsumersReadyChecker waits
		// for.
		super.handleConsumeOk( consumerTag );
		
		// Logged after the superclass call, this confirms that getConsumerTag now returns the
		// server tag.
		logger.trace( logHeader + StackTraceInfo.getCurrentMethodName() + ": " + "[" + System.currentTimeMillis() + "] the consumer tag set in this consumer after the super.handleConsumeOk invocation: " + getConsumerTag() );
		
	}// End of the handleConsumeOk method.
	
	
}
