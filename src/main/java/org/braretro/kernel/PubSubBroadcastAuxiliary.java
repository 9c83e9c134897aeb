/*
 * Wraps RabbitMQ client calls for publish/subscribe over fanout exchanges, turning each
 * ShutdownSignalException, IOException and other failure into a MessageBusDriverException that
 * carries a code and descriptions from Errors. Publishing opens a channel on a publish connection,
 * declares the exchange, sends one message and closes the channel. Subscribing opens a channel on
 * a separate consume connection and needs this order: declare the exchange, declare a server-named
 * queue, bind it, start a consumer, then report it ready through ConsumersReadyChecker. A single
 * push waits for one delivery, then cancels the consumer and closes the channel. A continuous push
 * leaves the channel open and stores the consumer with SingletonResourcesManager under a
 * client-owned tag, which a re-subscription can keep across a new server-side tag.
 */
package org.braretro.kernel;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.ConsumerCancelledException;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.MessageProperties;
import com.rabbitmq.client.QueueingConsumer;
import com.rabbitmq.client.ShutdownSignalException;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;
import org.braretro.errors.Errors;
import org.braretro.exceptions.MessageBusDriverException;
import org.braretro.exceptions.SingletonObjectException;
import org.braretro.utils.StackTraceInfo;

 /**
  * Package-private and stateless apart from the static logging fields, so any instance can be
  * used; each call gets its own channel.
  */
 final class PubSubBroadcastAuxiliary
{
	private static String className = PubSubBroadcastAuxiliary.class.getSimpleName();
	private static Logger logger = Logger.getLogger(PubSubBroadcastAuxiliary.class);
	/**
	 * Prefix shared by every warning and trace line written here, so log output can be filtered by
	 * this class.
	 */
	private static String logHeader = "MESSAGE BUS DRIVER: "+className+"#: ";
	
	/**
	 * The connection is chosen by passing SingletonConnectionsTracker's effective publish box to
	 * SingletonResourcesManager, and a new channel is opened on it. A shut-down connection maps to
	 * CREATING_CHANNEL_CULPRIT_CONN, an I/O failure to CREATING_CHANNEL_CULPRIT_SERVER_OR_NET, and
	 * a SingletonObjectException from the singleton lookups to PUBLISH_CONNECTIONS_EXHAUSTED.
	 */
	private Channel createPublishChannel() throws MessageBusDriverException {
		Channel channel = null;
		try {
			channel = SingletonResourcesManager.getUniqueInstance().getPublishConnection (
					SingletonConnectionsTracker.getUniqueInstance().getEffectivePublishBox()
					).createChannel();
		} catch (ShutdownSignalException sse) {
			MessageBusDriverException exception = MBDExceptionAccessor.getDefault().MessageBusDriverExceptionFacade (			
					"There was a ShutdownSignalException when we tried to create a PUBLISH channel. The exception message was: "
					+ sse.getMessage(), className, StackTraceInfo.getCurrentMethodName() );
			exception.CODE = Errors.CREATING_CHANNEL_CULPRIT_CONN.getCode();
			exception.SHORT_DESCRIPTION = Errors.CREATING_CHANNEL_CULPRIT_CONN.getShortDescription();
			exception.LONG_DESCRIPTION = Errors.CREATING_CHANNEL_CULPRIT_CONN.getLongDescription();
			throw exception;
		} catch (IOException e) {
			MessageBusDriverException exception = MBDExceptionAccessor.getDefault().MessageBusDriverExceptionFacade (
					"There was a IOException when we tried to create a PUBLISH channel. The exception message was: "
					+ e.getMessage(), className, StackTraceInfo.getCurrentMethodName() );
			exception.CODE = Errors.CREATING_CHANNEL_CULPRIT_SERVER_OR_NET.getCode();
			exception.SHORT_DESCRIPTION = Errors.CREATING_CHANNEL_CULPRIT_SERVER_OR_NET.getShortDescription();
			exception.LONG_DESCRIPTION = Errors.CREATING_CHANNEL_CULPRIT_SERVER_OR_NET.getLongDescription();
			throw exception;
		} catch (SingletonObjectException e) {
			MessageBusDriverException exception = MBDExceptionAccessor.getDefault().MessageBusDriverExceptionFacade (
					"There was a SingletonObjectException when we tried to create a PUBLISH channel. The exception message was: "
					+ e.getMessage(), className, StackTraceInfo.getCurrentMethodName() );
			exception.CODE = Errors.PUBLISH_CONNECTIONS_EXHAUSTED.getCode();
			exception.SHORT_DESCRIPTION = Errors.PUBLISH_CONNECTIONS_EXHAUSTED.getShortDescription();
			exception.LONG_DESCRIPTION = Errors.PUBLISH_CONNECTIONS_EXHAUSTED.getLongDescription();
			throw exception;
		}
		// Non-null here, because every failure path above throws instead of falling through.
		return channel;
	}
		
	/**
	 * Same steps as createPublishChannel, but the effective consume box is used, so subscriber
	 * channels live on consume connections and never share a publish connection. A
	 * SingletonObjectException maps to CONSUME_CONNECTIONS_EXHAUSTED instead.
	 */
	private Channel createConsumeChannel() throws MessageBusDriverException {
		Channel channel = null;
		try {
			channel = SingletonResourcesManager.getUniqueInstance().getConsumeConnection (
					SingletonConnectionsTracker.getUniqueInstance().getEffectiveConsumeBox()
					).createChannel();
		} catch (ShutdownSignalException sse) {
			MessageBusDriverException exception = MBDExceptionAccessor.getDefault().MessageBusDriverExceptionFacade (			
					"There was a ShutdownSignalException when we tried to create a CONSUME channel. The exception message was: "
					+ sse.getMessage(), className, StackTraceInfo.getCurrentMethodName() );
			exception.CODE = Errors.CREATING_CHANNEL_CULPRIT_CONN.getCode();
			exception.SHORT_DESCRIPTION = Errors.CREATING_CHANNEL_CULPRIT_CONN.getShortDescription();
			exception.LONG_DESCRIPTION = Errors.CREATING_CHANNEL_CULPRIT_CONN.getLongDescription();
			throw exception;
		} catch (IOException e) {
			MessageBusDriverException exception = MBDExceptionAccessor.getDefault().MessageBusDriverExceptionFacade (
					"There was a IOException when we tried to create a CONSUME channel. The exception message was: "
					+ e.getMessage(), className, StackTraceInfo.getCurrentMethodName() );
			exception.CODE = Errors.CREATING_CHANNEL_CULPRIT_SERVER_OR_NET.getCode();
			exception.SHORT_DESCRIPTION = Errors.CREATING_CHANNEL_CULPRIT_SERVER_OR_NET.getShortDescription();
			exception.LONG_DESCRIPTION = Errors.CREATING_CHANNEL_CULPRIT_SERVER_OR_NET.getLongDescription();
			throw exception;
		} catch (SingletonObjectException e) {
			MessageBusDriverException exception = MBDExceptionAccessor.getDefault().MessageBusDriverExceptionFacade (
					"There was a SingletonObjectException when we tried to create a CONSUME channel. The exception message was: "
					+ e.getMessage(), className, StackTraceInfo.getCurrentMethodName() );
			exception.CODE = Errors.CONSUME_CONNECTIONS_EXHAUSTED.getCode();
			exception.SHORT_DESCRIPTION = Errors.CONSUME_CONNECTIONS_EXHAUSTED.getShortDescription();
			exception.LONG_DESCRIPTION = Errors.CONSUME_CONNECTIONS_EXHAUSTED.getLongDescription();
			throw exception;
		}
		return channel;
	}
		
	
	/**
	 * Both the publishing and the subscribing paths declare the exchange, so whichever side runs
	 * first creates it and the other side finds it. A fanout exchange copies each message to every
	 * bound queue and ignores the routing key. Redeclaring an existing name with another type or
	 * other flags is refused by the broker and arrives here as an IOException, reported as
	 * DECLARING_EXCHANGE_CULPRIT_SERVER_OR_NET.
	 */
	private void exchangeDeclare(Channel channel, String exchangeName) throws MessageBusDriverException {
		try {
			// Declare the exchange. It's idempotent (if the exchange already exists and has same properties, nothing happens).
			channel.exchangeDeclare (
					exchangeName, "fanout" ); // non-durable and not auto-deleting (defaults)
		} catch (ShutdownSignalException sse) {
			MessageBusDriverException exception = MBDExceptionAccessor.getDefault().MessageBusDriverExceptionFacade (
					"There was a ShutdownSignalException when we tried to declare a exchange. The exception message was: "
					+ sse.getMessage(), className, StackTraceInfo.getCurrentMethodName() );
			exception.CODE = Errors.DECLARING_EXCHANGE_CULPRIT_CHANNEL.getCode();
			exception.SHORT_DESCRIPTION = Errors.DECLARING_EXCHANGE_CULPRIT_CHANNEL.getShortDescription();
			exception.LONG_DESCRIPTION = Errors.DECLARING_EXCHANGE_CULPRIT_CHANNEL.getLongDescription();
			throw exception;
		} catch (IOException ioe){
			MessageBusDriverException exception = MBDExceptionAccessor.getDefault().MessageBusDriverExceptionFacade (			
					"There was a IOException when we tried to declare a exchange. The exception message was: "
					+ ioe.getMessage(), className, StackTraceInfo.getCurrentMethodName() );
			exception.CODE = Errors.DECLARING_EXCHANGE_CULPRIT_SERVER_OR_NET.getCode();
			exception.SHORT_DESCRIPTION = Errors.DECLARING_EXCHANGE_CULPRIT_SERVER_OR_NET.getShortDescription();
			exception.LONG_DESCRIPTION = Errors.DECLARING_EXCHANGE_CULPRIT_SERVER_OR_NET.getLongDescription();
			throw exception;
		}		
	}
	
	
	/**
	 * Failures are logged as warnings and swallowed, so calling this from a finally block never
	 * replaces the exception the caller is already throwing.
	 */
	private void closeChannel(Channel channel) {
		try{
			channel.close();
		} catch (ShutdownSignalException sse) {
			logger.warn(logHeader +
					StackTraceInfo.getCurrentMethodName() +
					": there was a ShutdownSignalException when we tried to close the current channel. Probably," +
					"it was already closed, or maybe the connection failed. The exception message was: " +
					sse.getMessage());
		} catch (IOException ioe){
			logger.warn(logHeader +
					StackTraceInfo.getCurrentMethodName() +
					": there was a IOException when we tried to close the current channel. Probably," +
					"it was already closed, or maybe the connection failed. Maybe there was a network issue. The exception message was: " +
					ioe.getMessage());
		}
		
	}
	
	/**
	 * The no-argument declaration makes the queue exclusive to this connection and deletes it
	 * automatically once its last consumer is cancelled. Each subscriber therefore gets a private
	 * queue that sees only messages published after it has been bound.
	 */
	private String declareAndGetAutonamedQueue(Channel channel) throws MessageBusDriverException {
		String queueName = null;
		try {
			// We declare a non-durable, exclusive, autodelete queue, with a generated name.
			queueName = channel.queueDeclare().getQueue();
		} catch (ShutdownSignalException sse) {
			MessageBusDriverException exception = MBDExceptionAccessor.getDefault().MessageBusDriverExceptionFacade (			
					"There was a ShutdownSignalException when we tried to declare a queue in the channel and get its server-generated name. The exception message was: "
					+ sse.getMessage(), className, StackTraceInfo.getCurrentMethodName() );
			exception.CODE = Errors.DECLARING_QUEUE_CULPRIT_CHANNEL.getCode();
			exception.SHORT_DESCRIPTION = Errors.DECLARING_QUEUE_CULPRIT_CHANNEL.getShortDescription();
			exception.LONG_DESCRIPTION = Errors.DECLARING_QUEUE_CULPRIT_CHANNEL.getLongDescription();
			throw exception;
		} catch (IOException ioe){
			MessageBusDriverException exception = MBDExceptionAccessor.getDefault().MessageBusDriverExceptionFacade (
					"There was a IOException when we tried to declare a queue in the channel and get its server-generated name. The exception message was: "
					+ ioe.getMessage(), className, StackTraceInfo.getCurrentMethodName() );
			exception.CODE = Errors.DECLARING_QUEUE_CULPRIT_SERVER_OR_NET.getCode();
			exception.SHORT_DESCRIPTION = Errors.DECLARING_QUEUE_CULPRIT_SERVER_OR_NET.getShortDescription();
			exception.LONG_DESCRIPTION = Errors.DECLARING_QUEUE_CULPRIT_SERVER_OR_NET.getLongDescription();
			throw exception;
		}
		return queueName;
		
	}
	
	/**
	 * Needs the exchange and queue declared first; binding to a missing exchange fails on the
	 * broker and surfaces as an IOException, reported as BINDING_QUEUE_CULPRIT_SERVER_OR_NET.
	 */
	private void bindQueueToExchange(Channel channel, String queueName, String exchangeName) throws MessageBusDriverException {
		try {
			// When we bind with a empty String routing key, we say to don't use a routing key.
			channel.queueBind(queueName, exchangeName, "");
		} catch (ShutdownSignalException sse) {
			MessageBusDriverException exception = MBDExceptionAccessor.getDefault().MessageBusDriverExceptionFacade (			
					"There was a ShutdownSignalException when we tried to bind a queue to a exchange using the current channel. The exception message was: "
					+ sse.getMessage(), className, StackTraceInfo.getCurrentMethodName() );
			exception.CODE = Errors.BINDING_QUEUE_CULPRIT_CHANNEL.getCode();
			exception.SHORT_DESCRIPTION = Errors.BINDING_QUEUE_CULPRIT_CHANNEL.getShortDescription();
			exception.LONG_DESCRIPTION = Errors.BINDING_QUEUE_CULPRIT_CHANNEL.getLongDescription();
			throw exception;
		} catch (IOException ioe){
			MessageBusDriverException exception = MBDExceptionAccessor.getDefault().MessageBusDriverExceptionFacade (
					"There was a IOException when we tried to bind a queue to a exchange using the current channel. The exception message was: "
					+ ioe.getMessage(), className, StackTraceInfo.getCurrentMethodName() );
			exception.CODE = Errors.BINDING_QUEUE_CULPRIT_SERVER_OR_NET.getCode();
			exception.SHORT_DESCRIPTION = Errors.BINDING_QUEUE_CULPRIT_SERVER_OR_NET.getShortDescription();
			exception.LONG_DESCRIPTION = Errors.BINDING_QUEUE_CULPRIT_SERVER_OR_NET.getLongDescription();
			throw exception;
		}
		
	}
	
	/**
	 * Returns the server-assigned consumer tag. The callers here ignore this value and read the
	 * tag from the consumer object afterwards.
	 */
	private String basicConsume(Channel channel, String queueName, boolean autoAck, DefaultConsumer consumer) throws MessageBusDriverException {
		String consumerTag = null;
		try {
			consumerTag = channel.basicConsume( queueName ,
					autoAck, // auto acknowledgement
					consumer );
		} catch (ShutdownSignalException sse) {
			MessageBusDriverException exception = MBDExceptionAccessor.getDefault().MessageBusDriverExceptionFacade (
					"There was a ShutdownSignalException when we tried to execute a basicConsume using the current channel. The exception message was: "
					+ sse.getMessage(), className, StackTraceInfo.getCurrentMethodName() );
			exception.CODE = Errors.BASICCONSUME_CULPRIT_CHANNEL.getCode();
			exception.SHORT_DESCRIPTION = Errors.BASICCONSUME_CULPRIT_CHANNEL.getShortDescription();
			exception.LONG_DESCRIPTION = Errors.BASICCONSUME_CULPRIT_CHANNEL.getLongDescription();
			throw exception;
		} catch (IOException ioe){
			MessageBusDriverException exception = MBDExceptionAccessor.getDefault().MessageBusDriverExceptionFacade (
					"There was a IOException when we tried to execute a basicConsume using the current channel. The exception message was: "
					+ ioe.getMessage(), className, StackTraceInfo.getCurrentMethodName() );
			exception.CODE = Errors.BASICCONSUME_CULPRIT_SERVER_OR_NET.getCode();
			exception.SHORT_DESCRIPTION = Errors.BASICCONSUME_CULPRIT_SERVER_OR_NET.getShortDescription();
			exception.LONG_DESCRIPTION = Errors.BASICCONSUME_CULPRIT_SERVER_OR_NET.getLongDescription();
			throw exception;
		}
		return consumerTag;
		
	}
	
	/**
	 * Publishes one message to a fanout exchange using a new channel per call. The channel is
	 * closed whether declaring and publishing succeed or throw.
	 */
	void BasicSend(String exchangeName, byte[] message) throws MessageBusDriverException {
		
		Channel channel = createPublishChannel();
		try {
			exchangeDeclare(channel, exchangeName);
			// The routing key is empty because the fanout exchange ignores it. When no queue is
			// bound at publish time, the broker drops the message.
			channel.basicPublish(exchangeName, "", 
					MessageProperties.PERSISTENT_BASIC, message);
		} catch (ShutdownSignalException sse) {
			MessageBusDriverException exception = MBDExceptionAccessor.getDefault().MessageBusDriverExceptionFacade (			
					"There was a ShutdownSignalException when we tried to publish (PubSub-Broadcast). The exception message was: "
					+ sse.getMessage(), className, StackTraceInfo.getCurrentMethodName() );
			exception.CODE = Errors.PUBLISHING_CULPRIT_CHANNEL.getCode();
			exception.SHORT_DESCRIPTION = Errors.PUBLISHING_CULPRIT_CHANNEL.getShortDescription();
			exception.LONG_DESCRIPTION = Errors.PUBLISHING_CULPRIT_CHANNEL.getLongDescription();
			throw exception;
		}catch (IOException ioe){
			MessageBusDriverException exception = MBDExceptionAccessor.getDefault().MessageBusDriverExceptionFacade (
					"There was a IOException when we tried to publish (PubSub-Broadcast). The exception message was: "
					+ ioe.getMessage(), className, StackTraceInfo.getCurrentMethodName() );
			exception.CODE = Errors.PUBLISHING_CULPRIT_SERVER_OR_NET.getCode();
			exception.SHORT_DESCRIPTION = Errors.PUBLISHING_CULPRIT_SERVER_OR_NET.getShortDescription();
			exception.LONG_DESCRIPTION = Errors.PUBLISHING_CULPRIT_SERVER_OR_NET.getLongDescription();
			throw exception;
		} finally {
			// Runs after a successful publish and also after either wrapped exception has been
			// thrown, so the per-call channel is closed on every path once createPublishChannel
			// has succeeded.
			closeChannel(channel);
		}
	}
	
	
	/**
	 * QueueingConsumer is deprecated in the RabbitMQ client, hence the suppression. Sets up a
	 * one-shot subscription, waits for one message, then tears it down.
	 */
	@SuppressWarnings("deprecation")
	byte[] NonDurableQueue_SinglePush(String exchangeName, Long timeout) throws MessageBusDriverException {
		
		// The steps below must keep this order: the exchange must exist before the bind, and the
		// queue must be bound before consuming starts, or published messages are not routed to it.
		Channel channel = createConsumeChannel();
		exchangeDeclare(channel, exchangeName);
		String queueName = declareAndGetAutonamedQueue(channel);
		bindQueueToExchange(channel, queueName, exchangeName);
		
		// Create consumer
		boolean autoAck = true;
		// With autoAck true the broker treats a message as handled as soon as it is handed over,
		// so no basicAck call is made later.
		QueueingConsumer consumer = new QueueingConsumer(channel);
		basicConsume(channel, queueName, autoAck, consumer); 
		
		// Here we declare the current consumer (and general consumers) to be "ready"
		ConsumersReadyChecker checker = new ConsumersReadyChecker();
		// Marks the consumer ready only after basicConsume has registered it on the broker.
		checker.checkConsumerTag(consumer);
		
		// We wait for a message. It blocks until one arrives, or until the timeout expires if one is given.
		QueueingConsumer.Delivery delivery = null;
		try {
			// A null timeout blocks until a message arrives; otherwise the value is milliseconds,
			// and QueueingConsumer returns null when it expires.
			if(timeout==null)
				delivery = consumer.nextDelivery();			
			else
				delivery = consumer.nextDelivery(timeout);
			
		} catch (ShutdownSignalException e) {
			MessageBusDriverException exception = MBDExceptionAccessor.getDefault().MessageBusDriverExceptionFacade (
					"There was a ShutdownSignalException when we we were waiting for an item using the current channel and consumer. The exception message was: "
					+ e.getMessage(), className, StackTraceInfo.getCurrentMethodName() );
			exception.CODE = Errors.CONSUMER_NEXTDELIVERY_CULPRIT_CHANNEL.getCode();
			exception.SHORT_DESCRIPTION = Errors.CONSUMER_NEXTDELIVERY_CULPRIT_CHANNEL.getShortDescription();
			exception.LONG_DESCRIPTION = Errors.CONSUMER_NEXTDELIVERY_CULPRIT_CHANNEL.getLongDescription();
			throw exception;
		} catch (ConsumerCancelledException e) {
			MessageBusDriverException exception = MBDExceptionAccessor.getDefault().MessageBusDriverExceptionFacade (
					"There was a ConsumerCancelledException when we we were waiting for an item using the current channel. The consumer was cancelled. The exception message was: "
					+ e.getMessage(), className, StackTraceInfo.getCurrentMethodName() );
			exception.CODE = Errors.CONSUMER_NEXTDELIVERY_CONSUMER_CANCELLED.getCode();
			exception.SHORT_DESCRIPTION = Errors.CONSUMER_NEXTDELIVERY_CONSUMER_CANCELLED.getShortDescription();
			exception.LONG_DESCRIPTION = Errors.CONSUMER_NEXTDELIVERY_CONSUMER_CANCELLED.getLongDescription();
			throw exception;
		} catch (InterruptedException e) {
			MessageBusDriverException exception = MBDExceptionAccessor.getDefault().MessageBusDriverExceptionFacade (
					"There was a InterruptedException in the consumer when we were waiting for an item using the current channel. The exception message was: "
					+ e.getMessage(), className, StackTraceInfo.getCurrentMethodName() );
			exception.CODE = Errors.CONSUMER_NEXTDELIVERY_CONSUMER_INTERRUPTED.getCode();
			exception.SHORT_DESCRIPTION = Errors.CONSUMER_NEXTDELIVERY_CONSUMER_INTERRUPTED.getShortDescription();
			exception.LONG_DESCRIPTION = Errors.CONSUMER_NEXTDELIVERY_CONSUMER_INTERRUPTED.getLongDescription();
			throw exception;
		}
		
		
		// Example: with a timeout of 5000 and nothing published within five seconds, delivery is
		// null and this method returns null rather than throwing.
		byte[] messageBody = null;
		// No delivery means the timeout expired without a message
		if(delivery!=null)
			messageBody = delivery.getBody();
		try {
			// Cancelling the only consumer also lets the broker delete the auto-delete queue, so
			// nothing is left behind for this one-shot subscription.
			channel.basicCancel(consumer.getConsumerTag());
		} catch (IOException e) {
			MessageBusDriverException exception = MBDExceptionAccessor.getDefault().MessageBusDriverExceptionFacade (
					"There was a IOException when we tried to cancel the consumer. It could be an unexpected error or maybe the 'consumerTag' was unknown. The exception message was: "
					+ e.getMessage(), className, StackTraceInfo.getCurrentMethodName() );
			exception.CODE = Errors.CONSUMER_CANCELLATION.getCode();
			exception.SHORT_DESCRIPTION = Errors.CONSUMER_CANCELLATION.getShortDescription();
			exception.LONG_DESCRIPTION = Errors.CONSUMER_CANCELLATION.getLongDescription();
			throw exception;
		}
		// Closed only after cancellation has succeeded.
		closeChannel(channel);
		
		return messageBody;
	}
	
	
	/**
	 * Same declare, queue and bind order as the single push, but the consumer is a CustomConsumer1
	 * given the exchange name, a type label, the channel and resultsQueue. The channel is
	 * deliberately left open; the returned consumer keeps the reference to it.
	 */
	private CustomConsumer1 NDQContinuousPushBinding(String exchangeName, LinkedBlockingQueue<byte[]> resultsQueue) throws MessageBusDriverException {
		
		Channel channel = createConsumeChannel();
		exchangeDeclare(channel, exchangeName);
		String queueName = declareAndGetAutonamedQueue(channel);
		bindQueueToExchange(channel, queueName, exchangeName);
		
		// Create consumer with internal buffer
		boolean autoAck=true;
		CustomConsumer1 consumer = new CustomConsumer1(exchangeName,"PubSubBroadcast_NonDurableQueue_ContinuousPush",
				channel, resultsQueue);
		basicConsume(channel, queueName, autoAck, consumer);
		
		// Here we declare the current consumer (and general consumers) to be "ready"
		ConsumersReadyChecker checker = new ConsumersReadyChecker();
		checker.checkConsumerTag(consumer);
		
		return consumer;
	}
	
	
	/**
	 * Starts a long-lived subscription and returns the tag the client later uses to identify it.
	 * For a first subscription that tag is the same string as the server-side consumer tag.
	 */
	String NonDurableQueue_ContinuousPush
	(String exchangeName, LinkedBlockingQueue<byte[]> resultsQueue)
	throws MessageBusDriverException{
		
		CustomConsumer1 consumer = NDQContinuousPushBinding(exchangeName, resultsQueue);
		
		logger.trace(logHeader +
				StackTraceInfo.getCurrentMethodName() +
				": the consumer with server-side consumer tag '"+consumer.getConsumerTag()+
				"' has been subscribed" + " to the exchange '"+exchangeName+"'. ");
		
		// The client-owned consumer tag is the server-side one
		consumer.setClientOwnedConsumerTag(consumer.getConsumerTag());
		// We put the consumer, which keeps its channel, in the repository
		SingletonResourcesManager.getUniqueInstance().putConsumerAndChannelInRepository(consumer);
		logger.trace(logHeader +
				StackTraceInfo.getCurrentMethodName() +
				": the consumer with consumer tag '"+consumer.getConsumerTag()+"' has been stored in the "+
				"repository. It keeps the pointer to its parent channel.  " +
				"We will return that same tag to the client app.");
		
		return consumer.getConsumerTag();
	}
	
	
	/**
	 * Builds a CustomConsumer1 with a null channel and makes no broker call, so no
	 * MessageBusDriverException can be thrown. It is stored under a generated temporary tag;
	 * NonDurableQueue_reContinuousPush accepts an existing client-owned tag, so a later real
	 * subscription can take over this one.
	 */
	String fakeNonDurableQueue_ContinuousPush
	(String exchangeName, LinkedBlockingQueue<byte[]> resultsQueue){
		
		CustomConsumer1 consumer = new CustomConsumer1(exchangeName,"PubSubBroadcast_NonDurableQueue_ContinuousPush",
				null ,resultsQueue);
		
		logger.trace(logHeader +
				StackTraceInfo.getCurrentMethodName() +
				": we're FAKING a push and we fake the consumer. It will be actually subscribed as soon as " +
				"there's a consume connection available. We will subcribe then to the exchange '"+exchangeName+"'. ");
		
		// Temporary client-owned consumer tag, used until the consumer is really subscribed
		String fakeCOConsumerTag = "TEMPORARY_" + exchangeName + "_" + System.currentTimeMillis() + "_" + UUID.randomUUID();
		consumer.setClientOwnedConsumerTag(fakeCOConsumerTag);
		// We put the fake consumer (without channel) in the repository
		SingletonResourcesManager.getUniqueInstance().putConsumerAndChannelInRepository(consumer);
		logger.trace(logHeader +
				StackTraceInfo.getCurrentMethodName() +
				": the temporary FAKED consumer with temporary client-owned consumer tag '"+fakeCOConsumerTag+"' has been stored in the "+
				"repository. We will return that same tag to the client app.");
		
		return fakeCOConsumerTag;
	}
	
	
	/**
	 * Creates a fresh queue, binding and consumer, so the broker assigns a new server-side tag,
	 * but the consumer is registered and returned under the client-owned tag the caller passes in.
	 */
	String NonDurableQueue_reContinuousPush
	(String exchangeName, LinkedBlockingQueue<byte[]> resultsQueue, String clientOwnedConsumerTag)
	throws MessageBusDriverException{
		
		CustomConsumer1 consumer = NDQContinuousPushBinding(exchangeName, resultsQueue);
		
		logger.trace(logHeader +
				StackTraceInfo.getCurrentMethodName() +
				": the consumer with client-owned consumer tag '"+clientOwnedConsumerTag+
				"' has been RE-subscribed" + " to the exchange '"+exchangeName+"'. " + 
				"Its consumer tag in the server side is: " + consumer.getConsumerTag() );
		
		// Replace the consumerTag by the consumerTag with which it was registered previously. We do this so client do not have to notice the consumer reregistration (change in serverside-owned consumer tag).
		consumer.setClientOwnedConsumerTag(clientOwnedConsumerTag);
		// We put the consumer, which keeps its channel, in the repository under the old client-owned tag
		SingletonResourcesManager.getUniqueInstance().putConsumerAndChannelInRepository(consumer);
		logger.trace(logHeader +
				StackTraceInfo.getCurrentMethodName() +
				": the consumer with client-owned consumer tag '"+clientOwnedConsumerTag+"' has been stored in the "+
				"repository. It keeps the pointer to its parent channel.");
		
		// Always equal to the clientOwnedConsumerTag argument, set just above.
		return consumer.getClientOwnedConsumerTag();
	}
	

	
}
