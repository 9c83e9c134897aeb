package org.braretro.kernel;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.ShutdownListener;
import com.rabbitmq.client.ShutdownSignalException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;
import org.braretro.exceptions.MessageBusDriverException;
import org.braretro.exceptions.SingletonObjectException;
import org.braretro.pojos.BoxBean;
import org.braretro.utils.StackTraceInfo;

public final class SingletonResourcesManager {
	/*
	 * 	This Singleton manages:
	 * 
	 *  1. The consumers, kept in a repository by their client-owned
	 *  consumer tag, and their re-subscription.
	 *  
	 *  2. The connections to the boxes. Until now, we're storing:
	 *  
	 *  	1. The connection factories (one per box).
	 *  	
	 *  	2. The connections in real time, as long as
	 *  	they're working, both publish and consume.
	 */


	private static Logger logger = Logger.getLogger(SingletonResourcesManager.class);
	private static String className = SingletonResourcesManager.class.getSimpleName();
	private static String logHeader = " MESSAGE BUS DRIVER: " + className + "#";

	private HashMap<String, ConnectionFactory> publishConnsFactoriesMap = null;
	private HashMap<String, ConnectionFactory> consumeConnsFactoriesMap = null;
	private ConcurrentHashMap<String, Connection> realTimePublishContainer = null;
	private ConcurrentHashMap<String, Connection> realTimeConsumeContainer = null;
	private ConcurrentHashMap<String, DefaultConsumer> realTimeConsumersRepository = null;
	/**
	 * Static and shared by removal and every re-subscription path, so a tag is never removed by
	 * one thread while another re-subscribes it.
	 */
	private static final Object generalReSubscriptionLock = new Object();



	// Objects accesors
	
	DefaultConsumer putConsumerAndChannelInRepository(DefaultConsumer consumer) {
		// Keyed by the client-owned tag. If that tag is already present, the stored consumer is
		// kept and returned, and the new one is not stored. Null means the new consumer was added.
		return realTimeConsumersRepository.putIfAbsent(((CustomConsumer1)consumer).getClientOwnedConsumerTag(), consumer);
	}

	/*
	 * Removes the consumer from the repository and cancels it
	 * on its channel.
	 * 
	 * Use with care.
	 * 
	 */
	void removeAndCancelConsumerAndChannel(String clientOwnedConsumerTag) {

		// Taken so a cancel cannot run in the middle of a reSubscribeAll pass over the same
		// repository.
		synchronized (generalReSubscriptionLock) {
			doRemoveAndCancel(clientOwnedConsumerTag);
		}
	}

	/*
	 * Re-subscribes the subscription with the given client-owned
	 * consumer tag, without cancelling its channel.
	 */
	void reSubscribe(String clientOwnedConsumerTag) throws MessageBusDriverException, SingletonObjectException {

		synchronized (SingletonResourcesManager.generalReSubscriptionLock) {
			doReSubscribe(clientOwnedConsumerTag, false);
		}
	}

	/*
	 * Re-subscribes every subscription in the consumers repository.
	 * 
	 * @param cancelThemToo, this parameter specifies whether to cancel
	 * the channels of the subscriptions or not. 
	 */
	void reSubscribeAll(boolean cancelThemToo) throws MessageBusDriverException, SingletonObjectException {
		logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() +
				": -> " + 0 + " ");
		CustomConsumer1 tmpConsumer = null;

		logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() +
				": -> " + 1 + " ");

		// The whole pass runs under the lock, so no single removal or re-subscription can happen
		// between two entries.
		synchronized (SingletonResourcesManager.generalReSubscriptionLock) {

			logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() +
					": -> " + 2 + " ");

			// The repository is a ConcurrentHashMap, so doReSubscribe can remove entries during
			// this loop without a ConcurrentModificationException. Entries added during the loop
			// may or may not be visited.
			for (Map.Entry<String, DefaultConsumer> entry: realTimeConsumersRepository.entrySet()) {

				logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() +
						": -> " + 3 + " ");

				// Every stored value is cast to CustomConsumer1, so only that type may be put in
				// the repository.
				tmpConsumer = (CustomConsumer1)entry.getValue();

				logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() +
						": -> " + 4 + " ");

				doReSubscribe(tmpConsumer.getClientOwnedConsumerTag(), cancelThemToo);

				logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() +
						": -> " + 5 + " ");
			}

			logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() +
					": -> " + 6 + " ");
			tmpConsumer = null;
		}
		logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() +
				": -> " + 7 + " ");
	}

	/**
	 * Used as the fallback when basicCancel fails, so a channel whose consumer could not be
	 * cancelled is aborted.
	 */
	private void abortChannel(DefaultConsumer consumer, String clientOwnedConsumerTag) {

		try {
			consumer.getChannel().abort();
		} catch (IOException e) {

			logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": " +
					"there was a IOException when we tried to abort() the channel. " +
					"The exception message was: " + e.getMessage());
		} catch (NullPointerException e) {

			logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": " +
					"ATTENTION: we're probably subscribing for the first time a subscription " +
					"that was FAKED because there weren't consume connections available when " +
					"the user app tried to subcribe. Its client-owned consumer tag, marked with " +
					"the word 'TEMPORARY' is: " + clientOwnedConsumerTag);
			logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": " +
					"if the tag doesn't include the 'TEMPORARY' word we have something different " +
					"going on. The" +
					"exception message was: " + e.getMessage());
		}
	}
	/*
	 * This method provokes the removal of the consumer and
	 * the cancellation of the consumer on its channel. If the
	 * cancellation fails, the channel is aborted.
	 * 
	 * Use with care.
	 * 
	 * @params:
	 * 		clientOwnedConsumerTag = it's the client-owned consumer tag linked
	 * 		to the consumer.
	 */
	private DefaultConsumer doRemoveAndCancel(String clientOwnedConsumerTag) {
		
		DefaultConsumer tmpConsumer = null;
		
		logger.trace("doRemoveAndCancel 1");

		// The entry leaves the repository before the cancel is tried, so it stays removed even if
		// the cancel fails.
		tmpConsumer = realTimeConsumersRepository.remove(clientOwnedConsumerTag);
		
		logger.trace("doRemoveAndCancel 2");
		
		if (tmpConsumer != null) {
			
			logger.trace("doRemoveAndCancel 3");

			try {
				
				// Cancels by the server-side tag, not by the client-owned tag used as the map key.
				tmpConsumer.getChannel().basicCancel(tmpConsumer.getConsumerTag());
				
				logger.trace("doRemoveAndCancel 4");
			} catch (IOException e) {

				logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": " +
						"there was a IOException when we tried to cancel the channel associated with" +
						" the consumer with this client-owned consumer tag: '" + clientOwnedConsumerTag + 
						"' ,and this server side consumer tag: '" + tmpConsumer.getConsumerTag() + 
						"' . It could be either a unexpected error or that the server side consumer tag is unknown. ");
				logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": " +
						"the exception message was: " + e.getMessage());

				// Only the IOException path aborts the channel; the null-channel path just logs.
				abortChannel(tmpConsumer, clientOwnedConsumerTag);

			} catch (NullPointerException e) {

				logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": " +
						"ATTENTION: we're probably subscribing for the first time a subscription " +
						"that was FAKED because there weren't consume connections available when " +
						"the user app tried to subcribe. Its client-owned consumer tag, marked with " +
						"the word 'TEMPORARY' is: " + clientOwnedConsumerTag);
				logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": " +
						"if the tag doesn't include the 'TEMPORARY' word we have something different " +
						"going on. The" +
						"exception message was: " + e.getMessage());
			}
		}
		
		logger.trace("doRemoveAndCancel 7");

		return tmpConsumer;
	}

	/*
	 * This method only removes the consumer from the con. collection.
	 * 
	 * This method is meant to be called when we're reSubscribing.
	 * It doesn't cancel the consumer on its channel.
	 */
	private DefaultConsumer doRemove(String clientOwnedConsumerTag) {

		logger.trace("doMinimalRemoveAndCancel 1");
		
		// Here we don't use the cancel call
		return realTimeConsumersRepository.remove(clientOwnedConsumerTag);
	}

	private void doReSubscribe(String clientOwnedConsumerTag, boolean cancelToo) throws MessageBusDriverException, SingletonObjectException {

		logger.trace("doReSubscribe 1");
		
		CustomConsumer1 tmpConsumer = null;
		String exchangeName = null;
		String creationMethod = null;
		LinkedBlockingQueue<byte[]> resultsQueue = null;

		logger.trace("doReSubscribe 2");
		
		// cancelToo selects between cancelling on the old channel and only dropping the map entry.
		if (cancelToo)
			tmpConsumer = (CustomConsumer1)doRemoveAndCancel(clientOwnedConsumerTag);
		else
			tmpConsumer = (CustomConsumer1)doRemove(clientOwnedConsumerTag);

		logger.trace("doReSubscribe 3");
		
		if (tmpConsumer != null) {
			// The subscription data are taken from our own custom consumer.

			exchangeName = tmpConsumer.getExchangeName();
			
			logger.trace("doReSubscribe 4");
			
			creationMethod = tmpConsumer.getCreationMethod();
			
			logger.trace("doReSubscribe 5");
			
			resultsQueue = tmpConsumer.getResultsQueue();
			
			logger.trace("doReSubscribe 6");
			
			// From here on, only the copied exchange, method and queue are needed; the old
			// consumer object is no longer used.
			tmpConsumer = null;

			// Each check throws after the old consumer has already been removed, so a failed
			// re-subscription leaves no entry for this tag.
			if (exchangeName == null || exchangeName.trim().isEmpty())
				throw SOExceptionAccessor.getDefault().SingletonObjectExceptionFacade(
						"The 'exchangeName' obtained from the old Consumer is null or empty. " +
								"We cannot re-subscribe. " +
						"Please, check this error out."
						, className, StackTraceInfo.getCurrentMethodName());

			logger.trace("doReSubscribe 7");
			
			if (creationMethod == null || creationMethod.trim().isEmpty())
				throw SOExceptionAccessor.getDefault().SingletonObjectExceptionFacade(
						"The 'creationMethod' obtained from the old Consumer is null or empty. " +
								"We cannot re-subscribe. " +
						"Please, check this error out."
						, className, StackTraceInfo.getCurrentMethodName());

			logger.trace("doReSubscribe 8");
			
			// The same results queue is passed to the new subscription, so the application keeps
			// reading from the object it already holds.
			if (resultsQueue == null)
				throw SOExceptionAccessor.getDefault().SingletonObjectExceptionFacade(
						"The results queue grabbed from the old Consumer is null. " +
							"That should not happen. We cannot resubscribe. " +
								"Please, check this error out."
						, className, StackTraceInfo.getCurrentMethodName());

			logger.trace("doReSubscribe 9");
			
			// Final subscription
			switch (creationMethod) {

			case "PubSubBroadcast_NonDurableQueue_ContinuousPush":

				BrCastNonDurables localDriver = new BrCastNonDurables();
				
				logger.trace("doReSubscribe 10");

				// Re-subscribes under the same client-owned tag, so the application keeps the tag
				// it was given.
				localDriver.reStartPush(exchangeName, resultsQueue, clientOwnedConsumerTag);
				
				logger.trace("doReSubscribe 11");

				break;
				// end-case

			default:
				
				logger.trace("doReSubscribe 12");

				throw SOExceptionAccessor.getDefault().SingletonObjectExceptionFacade(
						"We don't recognize this subscription method: '" + creationMethod +
							"' ," +
								"therefore, we cannot re-subscribe. " +
									"Please, check this error out."
						, className, StackTraceInfo.getCurrentMethodName());
			} // END - switch

		} else {

			// Reaching here means the tag is not in the repository. This is only logged and
			// nothing is thrown, so callers cannot tell it apart from success.
			logger.error(logHeader + StackTraceInfo.getCurrentMethodName() + ": " +
					"we tried to re-subscribe the subscription with this " +
					"client-owned consumer tag: '" + clientOwnedConsumerTag + 
					"' ,but could not find it in the consumers repository. " +
					"This should not happen ever. Please, check it out. ");
		}
	}


	// Conns mgmnt methods

	private void initConnsFactories() {

		ConnectionFactory tmpConnFactory = null;
		// Box codes from the properties cache are the map keys. openPublishConnection and
		// openConsumeConnection must be called with these same codes.
		Set<Map.Entry<String, BoxBean>> boxesSet = SPropertiesCacheAccessor.getDefault().getPublishBoxesSet();

		// Publish conns factories
		for (Map.Entry<String, BoxBean> boxEntry: boxesSet) {

			tmpConnFactory = new ConnectionFactory();
			tmpConnFactory.setUsername(boxEntry.getValue().getUsername());
			tmpConnFactory.setPassword(boxEntry.getValue().getPassword());
			tmpConnFactory.setVirtualHost(boxEntry.getValue().getVirtualHost());
			tmpConnFactory.setHost(boxEntry.getValue().getHost());
			tmpConnFactory.setPort(boxEntry.getValue().getPort());

			// Returns a new factory per box. A repeated box code replaces the earlier factory.
			publishConnsFactoriesMap.put(boxEntry.getKey(), tmpConnFactory);
		}

		boxesSet = SPropertiesCacheAccessor.getDefault().getConsumeBoxesSet();

		// Consume conns factories
		for (Map.Entry<String, BoxBean> boxEntry: boxesSet) {

			tmpConnFactory = new ConnectionFactory();
			tmpConnFactory.setUsername(boxEntry.getValue().getUsername());
			tmpConnFactory.setPassword(boxEntry.getValue().getPassword());
			tmpConnFactory.setVirtualHost(boxEntry.getValue().getVirtualHost());
			tmpConnFactory.setHost(boxEntry.getValue().getHost());
			tmpConnFactory.setPort(boxEntry.getValue().getPort());

			consumeConnsFactoriesMap.put(boxEntry.getKey(), tmpConnFactory);
		}
	}

	private void initAllConnections() throws SingletonObjectException {

		// Errors are collected instead of thrown, so one failing box does not stop the others from
		// being opened.
		StringBuilder exceptionsMessages = new StringBuilder();
		Set<Map.Entry<String, BoxBean>> boxesSet = SPropertiesCacheAccessor.getDefault().getPublishBoxesSet();
		int errors = 0;

		for (Map.Entry<String, BoxBean> boxEntry: boxesSet) {
			try {
				openPublishConnection(boxEntry.getKey());
			} catch (Exception e) {
				errors++;
				// The messages build up as, for example, " | Exception #1: (
				// SingletonObjectException ) msg | Exception #2: ...", numbered across both loops.
				exceptionsMessages.append(" | Exception #" + errors + ": ( " + e.getClass().getSimpleName() + 
						" ) " + e.getMessage());
			}
		}

		boxesSet = SPropertiesCacheAccessor.getDefault().getConsumeBoxesSet();

		for (Map.Entry<String, BoxBean> boxEntry: boxesSet) {
			try {
				openConsumeConnection(boxEntry.getKey());
			} catch (Exception e) {
				errors++;
				exceptionsMessages.append(" | Exception #" + errors + ": ( " + e.getClass().getSimpleName() + 
						" ) " + e.getMessage());
			}
		}

		// Throws only after both publish and consume boxes have been tried.
		if (exceptionsMessages.length() != 0)
			throw SOExceptionAccessor.getDefault().SingletonObjectExceptionFacade(
					"There were exceptions when we tried to init all the connections."
					+ " This is the info we gathered: "
					+ exceptionsMessages.toString()
					, className, StackTraceInfo.getCurrentMethodName());
	}

	/**
	 * This method logs information on whatever caused a connection or channel to shutdown.
	 * NOTE: it doesn't update the SingletonResourcesManager,
	 * SingletonConnectionsTracker objects, etc.
	 */
	private void logShutdownCause(ShutdownSignalException cause) {

		logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": ");
		logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + 
				": The application DID NOT order the shutdown. The available info is: ");

		// A network failure carries no reason, and is logged as null.
		Object reason = cause.getReason();

		logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + 
				": => Stated reason: " + reason);

		logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + 
				": ...............................");

		logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + 
				": => Exception message: " + cause.getMessage());

		logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": " +
				"--------------------------------------------------------------- ");
	}

	private void managePublishConnectionShutdown(String origin, ShutdownSignalException cause) {
		Connection conn = null;

		// origin tells whether the signal reference is a Connection or a Channel. The two casts
		// below depend on the caller passing the matching string.
		if (origin.equals("connection"))
			// Here, the cause's Object is a Connection
			conn = (Connection)cause.getReference();
		else
			// Here, the cause's Object is a Channel
			conn = ((Channel)cause.getReference()).getConnection();

		// The connection is aborted before its id is built; the address and port are still read
		// from the aborted object.
		conn.abort();

		String connId = conn.getAddress().getHostAddress() + "-" + conn.getPort();

		// Attention: here we notify the Connections Tracker Singleton
		SingletonConnectionsTracker.getUniqueInstance().publishConnectionIsDead(connId);

		// Here we must remove the connection from the concurrent hash map
		realTimePublishContainer.remove(connId);

		// Log
		logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": ");
		logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + 
				": A PUBLISH Connection shut down. Its data are as follows:  ------------- ");
		logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + 
				": => Canonical Host Name: " + conn.getAddress().getCanonicalHostName());
		logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + 
				": => Host Address: " + conn.getAddress().getHostAddress());
		logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + 
				": => Host Name: " + conn.getAddress().getHostName());
		logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + 
				": => String representation: " + conn.getAddress().toString());
		logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + 
				": => The custom id we defined: " + connId);
		logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": " +
				"--------------------------------------------------------------- ");

		if (!cause.isInitiatedByApplication()) {
			logShutdownCause(cause);
		} else {
			logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + 
					": the application ordered the shutdown. It should not happen. Please, check it. ");
		}
	}

	private void manageConsumeConnectionShutdown(String origin, ShutdownSignalException cause)
			throws SingletonObjectException, MessageBusDriverException {
		Connection conn = null;

		if (origin.equals("connection"))
			// Here, the cause's Object is a Connection
			conn = (Connection)cause.getReference();
		else
			// Here, the cause's Object is a Channel
			conn = ((Channel)cause.getReference()).getConnection();

		conn.abort();

		String connId = conn.getAddress().getHostAddress() + "-" + conn.getPort();

		// Attention: here we notify the Connections Tracker Singleton
		boolean resubscribeAll = SingletonConnectionsTracker.getUniqueInstance().consumeConnectionIsDead(connId);

		// Here we must remove the connection from the concurrent hash map, before re-subscribing,
		// so a re-subscription that throws cannot leave the dead connection stored.
		realTimeConsumeContainer.remove(connId);

		// reSubscribeAll(false) does not cancel the old consumers, whose channels belong to the
		// closed connection.
		if (resubscribeAll)
			this.reSubscribeAll(false);

		// Log
		logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": ");
		logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + 
				": A CONSUME Connection shut down. Its data are as follows:  ------------- ");
		logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + 
				": => Canonical Host Name: " + conn.getAddress().getCanonicalHostName());
		logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + 
				": => Host Address: " + conn.getAddress().getHostAddress());
		logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + 
				": => Host Name: " + conn.getAddress().getHostName());
		logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + 
				": => String representation: " + conn.getAddress().toString());
		logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + 
				": => The custom id we defined: " + connId);
		logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": " +
				"--------------------------------------------------------------- ");

		if (!cause.isInitiatedByApplication()) {
			logShutdownCause(cause);
		} else {
			logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + 
					": the application ordered the shutdown. It should not happen. Please, check it. ");
		}
	}

	private Connection addShutdownListenerToPublishConn(Connection conn) {

		ShutdownListener listener = new ShutdownListener() {

			@Override
			public void shutdownCompleted(ShutdownSignalException cause) {

				// A hard error means the connection itself closed. Otherwise the signal reference
				// is a Channel.
				if (cause.isHardError()) {
					// Ok, the a connection is the one that closed.

					getUniqueInstance().managePublishConnectionShutdown("connection", cause);
				} else {
					Channel channel = (Channel)cause.getReference();

					// A channel-level signal on a closed connection is handled like a connection
					// loss.
					if (!(channel.getConnection().isOpen())) {
						// The channel shut down but its connection is closed too.
						// Therefore, we proceed to report it and drop this connection.

						getUniqueInstance().managePublishConnectionShutdown("channel", cause);

					} else {

						// Here we have a channel closure. The connection is still alive.
						// 1. If we didn't order the closure of the channel, then we
						// notify the fact and close it (on the client side).
						// 
						// 2. If we did order the closure, we just notify (in TRACE level)
						// that that's the case.

						// Channel number plus identity hash code, used to identify
						// the channel in the logs.
						String channelId = channel.getChannelNumber() + "-" + 
								System.identityHashCode(channel);

						// Only closures the application did not order are aborted and have their
						// cause logged. Ordered closures are only traced.
						if (!cause.isInitiatedByApplication()) {

							// Unknown error
							try {
								channel.abort();
							} catch (IOException e) {

								logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": " +
										"there was a IOException when we tried to abort() the channel. " +
										"The exception message was: " + e.getMessage());
							}

							getUniqueInstance().logShutdownCause(cause);
						} else {

							// Normal channel close
							logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() + ": " +
									"the channel '" + channelId + "' has been closed, as ordered.");
						}
					} // End-if-else : driver's existing connection continia open?
				} // End-if-else : what the hard error was?
			} // End: shutdownCompleted
		}; // End: ShutdownListener

		// The same connection object is returned, so the call can be chained.
		conn.addShutdownListener(listener);

		return conn;
	}

	private Connection addShutdownListenerToConsumeConn(Connection conn) {

		ShutdownListener listener = new ShutdownListener() {

			@Override
			public void shutdownCompleted(ShutdownSignalException cause) {

				// Exceptions from managing the shutdown are logged here,
				// since the listener cannot throw them.

				if (cause.isHardError()) {
					// Ok, the a connection is the one that closed.

					try {
						getUniqueInstance().manageConsumeConnectionShutdown("connection", cause);
					} catch (SingletonObjectException | MessageBusDriverException e) {

						logger.fatal(logHeader + StackTraceInfo.getCurrentMethodName() + ": " +
								"ERROR: there was a " + e.getClass().getSimpleName() + " when we tried to manage " +
								"the shutdown of some consume connection (it could be the current effective one). " +
								"To not be able to manage these shutdowns is GRAVE. Please," +
								"check it out. " +
								"NOTE: the CONNECTION was the element that failed.");
					}
				} else {
					Channel channel = (Channel)cause.getReference();

					if (!(channel.getConnection().isOpen())) {
						// The channel shut down but its connection is closed too.
						// Therefore, we proceed to report it and drop this connection.

						try {
							getUniqueInstance().manageConsumeConnectionShutdown("channel", cause);
						} catch (SingletonObjectException | MessageBusDriverException e) {

							logger.fatal(logHeader + StackTraceInfo.getCurrentMethodName() + ": " +
									"ERROR: there was a " + e.getClass().getSimpleName() + " when we tried to manage " +
									"the shutdown of some consume connection (it could be the current effective one). " +
									"To not be able to manage these shutdowns is GRAVE. Please," +
									"check it out. " +
									"NOTE: the CHANNEL was the element that failed.");
						}

					} else {

						// Here we have a channel closure. The connection is still alive.
						// 1. If we didn't order the closure of the channel, then we
						// notify the fact and close it (on the client side).
						// 
						// 2. If we did order the closure, we just notify (in TRACE level)
						// that that's the case.

						// Channel number plus identity hash code, used to identify
						// the channel in the logs.
						String channelId = channel.getChannelNumber() + "-" + 
								System.identityHashCode(channel);

						if (!cause.isInitiatedByApplication()) {

							// Unknown error
							try {
								channel.abort();
							} catch (IOException e) {

								logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": " +
										"there was a IOException when we tried to abort() the channel. " +
										"The exception message was: " + e.getMessage());
							}

							getUniqueInstance().logShutdownCause(cause);
						} else {

							// Normal channel close
							logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() + ": " +
									"the channel '" + channelId + "' has been closed, as ordered.");
						}
					} // End-if-else : driver's existing connection continia open?
				} // End-if-else : what the hard error was?
			} // End: shutdownCompleted
		}; // End: ShutdownListener

		conn.addShutdownListener(listener);

		return conn;
	}

	/**
	 * Opens a new publish connection to the given box, stores it
	 * and adds a shutdown listener to it.
	 */
	public void openPublishConnection(String boxCode) throws SingletonObjectException {

		Connection newConn = null;

		// Get a conn
		try {
			// An unknown boxCode makes get() return null. The NullPointerException from
			// newConnection() is not caught by the IOException handler.
			newConn = publishConnsFactoriesMap.get(boxCode).newConnection();
		} catch (IOException e) {

			throw SOExceptionAccessor.getDefault().SingletonObjectExceptionFacade(
					"There was a IOException when we tried to open a new publish connection to the box '" + boxCode + 
					"'. The exception message was: " + e.getMessage()
					, className, StackTraceInfo.getCurrentMethodName());
		}

		// This id is the key later used to remove the connection on shutdown, so both places must
		// build it the same way.
		String connId = newConn.getAddress().getHostAddress() + "-" + newConn.getPort();

		// Store it
		if (realTimePublishContainer.putIfAbsent(connId, newConn) != null) {
			// This pub. conn. has an id we already have (that's really odd)
			// and therefore we shouldn't add it to the con. collection.

			try {
				newConn.close();
			} catch (IOException e) {

				throw SOExceptionAccessor.getDefault().SingletonObjectExceptionFacade(
						"There was a IOException when we tried to close the new publish connection opened "
						+ "to the box '" + boxCode + "'. The exception message was: " + e.getMessage()
						, className, StackTraceInfo.getCurrentMethodName());
			} catch (NullPointerException e) {

				logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": " +
						"the connection we were trying to close didn't exist yet.");

			}
		}
		else {
			SingletonConnectionsTracker.getUniqueInstance().publishConnectionIsAvailable(connId);

			// Only a stored connection gets the listener: the closed duplicate's would drop the
			// stored connection with the same id.
			addShutdownListenerToPublishConn(newConn);
		}
	}

	/**
	 * Opens a new consume connection to the given box, stores it,
	 * re-subscribes if the tracker asks so and adds a shutdown
	 * listener to it.
	 */
	public void openConsumeConnection(String boxCode) throws SingletonObjectException, 
		MessageBusDriverException {

		Connection newConn = null;

		// Get a conn
		try {
			newConn = consumeConnsFactoriesMap.get(boxCode).newConnection();
		} catch (IOException e) {

			throw SOExceptionAccessor.getDefault().SingletonObjectExceptionFacade(
					"There was a IOException when we tried to open a new consume connection to the box '" + boxCode + 
					"'. The exception message was: " + e.getMessage()
					, className, StackTraceInfo.getCurrentMethodName());
		}

		// Same host-address-dash-port id as the publish side, but kept in the separate consume
		// container.
		String connId = newConn.getAddress().getHostAddress() + "-" + newConn.getPort();

		// Store it
		if (realTimeConsumeContainer.putIfAbsent(connId, newConn) != null) {
			// This cons. conn. has an id we already have (that's really odd)
			// and therefore we shouldn't add it to the con. collection.

			try {
				newConn.close();
			} catch (IOException e) {

				throw SOExceptionAccessor.getDefault().SingletonObjectExceptionFacade(
						"There was a IOException when we tried to close the new consume connection opened "
						+ "to the box '" + boxCode + "'. The exception message was: " + e.getMessage()
						, className, StackTraceInfo.getCurrentMethodName());
			} catch (NullPointerException e) {

				logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": " +
						"the connection we were trying to close didn't exist yet.");

			}
		}
		else {
			// The tracker answers with a mode string. A null reply makes the switch throw
			// NullPointerException, and an unknown string falls through without re-subscribing.
			String subscriptionAndMode = SingletonConnectionsTracker.getUniqueInstance().consumeConnectionIsAvailable(connId);
			
			switch(subscriptionAndMode) {
			
			// Cancels each old consumer on its channel before subscribing again.
			case "reSubscribeAll-cancelThem":
				
				this.reSubscribeAll(true);
				
				break;
			
			// Subscribes again without cancelling, for consumers whose channels are no longer
			// usable.
			case "reSubscribeAll-dontCancelThem":
				
				this.reSubscribeAll(false);
				
				break;
				
			case "dontReSubscribe":
				
				break;
			}

			addShutdownListenerToConsumeConn(newConn);
		}
	}

	/**
	 * @return the publish connection with the given id; null, if
	 * there's none.
	 */
	public Connection getPublishConnection(String connId) throws SingletonObjectException {

		try {
			// Returns null for an unknown id. A null id makes ConcurrentHashMap throw, and that is
			// wrapped below.
			return realTimePublishContainer.get(connId);
		} catch (Exception e) {
			
			throw SOExceptionAccessor.getDefault().SingletonObjectExceptionFacade(
					"There was a " + e.getClass().getSimpleName() + " when we tried to get . " +
					 "a publish connection. The exception message was: " + e.getMessage()
					, className, StackTraceInfo.getCurrentMethodName());
		}
	}

	/**
	 * @return the consume connection with the given id; null, if
	 * there's none.
	 */
	public Connection getConsumeConnection(String connId) throws SingletonObjectException {

		try {
			return realTimeConsumeContainer.get(connId);
		} catch (Exception e) {
			
			throw SOExceptionAccessor.getDefault().SingletonObjectExceptionFacade(
					"There was a " + e.getClass().getSimpleName() + " when we tried to get . " +
					 "a consume connection. The exception message was: " + e.getMessage()
					, className, StackTraceInfo.getCurrentMethodName());
		}
	}


	// Singleton Constructor

	private SingletonResourcesManager() {

		// The maps must exist before initConnsFactories fills them and before initAllConnections
		// opens connections.
		this.publishConnsFactoriesMap = new HashMap<>();
		this.consumeConnsFactoriesMap = new HashMap<>();
		this.realTimePublishContainer = new ConcurrentHashMap<>();
		this.realTimeConsumeContainer = new ConcurrentHashMap<>();
		this.realTimeConsumersRepository = new ConcurrentHashMap<>();

		initConnsFactories();

		logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() + ": " +
				"the connection factories have been created.");

		// Connection failures are logged and not rethrown, so the singleton is still built with
		// whatever connections did open.
		try {
			initAllConnections();
		} catch (SingletonObjectException e) {
			logger.error(logHeader + StackTraceInfo.getCurrentMethodName() + ": " + 
					"there has been a exception while initializing the connections: " + e.getMessage());
		}

		// An empty container here means every publish box failed. The instance is still returned.
		if (realTimePublishContainer.size() == 0) {
			logger.fatal(logHeader + StackTraceInfo.getCurrentMethodName() + ": " + 
					"we could not open any publish connection to the boxes. "+
					"This is really grave. We'll keep periodically trying to open the connections but" +
					", please, take a look at it.");
		}

		if (realTimeConsumeContainer.size() == 0) {
			logger.fatal(logHeader + StackTraceInfo.getCurrentMethodName() + ": " + 
					"we could not open any consume connection to the boxes. "+
					"This is really grave. We'll keep periodically trying to open the connections but" +
					", please, take a look at it.");
		}

		logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() + ": " +
				"we finished initializing the connections.");
	}

	/**
	 * Holder idiom: the instance is created on the first getUniqueInstance() call, and JVM class
	 * initialization makes that creation thread-safe.
	 */
	private static class SingletonResourcesManagerHolder {
		public final static SingletonResourcesManager UNIQUE_INSTANCE = new SingletonResourcesManager();
	}

	/**
	 * Package-private, so only classes in org.braretro.kernel can reach the manager.
	 */
	static SingletonResourcesManager getUniqueInstance() {
		
		return SingletonResourcesManagerHolder.UNIQUE_INSTANCE;
	}
}
