/*
 * Tracks which publish and consume connection ids are currently up and picks one of each as the
 * effective box for traffic. Callers report connections coming up or dying, and each report
 * updates a copy-on-write set under a per-direction lock. The effective box switches to the
 * configured favorite when it arrives, to the first arrival when the set was empty, or to a random
 * survivor when the effective one dies. Consume reports also tell the caller whether existing
 * subscriptions must be redone. Effective values are volatile and read without locks, and the
 * single instance is built lazily through a holder class.
 */
package org.braretro.kernel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.log4j.Logger;
import org.braretro.exceptions.MessageBusDriverException;
import org.braretro.exceptions.SingletonObjectException;
import org.braretro.properties.SingletonPropertiesCache;
import org.braretro.utils.StackTraceInfo;

public final class SingletonConnectionsTracker {

	
	private static String className = SingletonConnectionsTracker.class.getSimpleName();
	private static Logger logger = Logger.getLogger(SingletonConnectionsTracker.class);
	private static String logHeader = "MESSAGE BUS DRIVER: " + className + "#: ";
	
	
	
	
	
	/**
	 * Favorite box codes, read once from the properties cache in the constructor and never
	 * reassigned afterwards; if one is null, no arriving id ever matches it.
	 */
	private String favoritePublishBox = null; 
	private String favoriteConsumeBox = null; 
	
	
	/**
	 * These two fields are volatile since they are read outside the modification locks.
	 */
	private volatile String effectivePublishBox = null;
	private volatile String effectiveConsumeBox = null;
	
	
	
	/**
	 * Ids of connections currently reported up. Adds and removes happen only inside the matching
	 * lock, while the membership checks read the set directly, which the copy-on-write set allows
	 * without locking.
	 */
	private CopyOnWriteArraySet<String> availablePublishConnections = null; 
	private CopyOnWriteArraySet<String> availableConsumeConnections = null;
	
	
	
	/**
	 * Caution, Thread Safeness.
	 */
	private static Object publishConnsModificationLock = null;
	/**
	 * Assigned in the constructor; instance methods are only reachable through the one instance,
	 * so the locks are set before any method uses them.
	 */
	private static Object consumeConnsModificationLock = null;
	
	
	
	
	
	/**
	 * Read without locking; null when no publish connection is up.
	 */
	public String getEffectivePublishBox() {
		
		return this.effectivePublishBox;
	}
	
	
	public String getEffectiveConsumeBox() {
		
		return this.effectiveConsumeBox;
	}
	
	
	
	
	
	
	
	/**
	 * Copies the set into a list, shuffles it with a time-seeded Random and returns the first
	 * element, so any surviving id can be chosen; returns null on an empty set. It is called only
	 * under the publish lock, so the set cannot change between the empty check and the copy.
	 */
	private String getRandomAvailablePublishConn() {
		
		if ( availablePublishConnections.isEmpty() ) return null;
		ArrayList<String> connsList = new ArrayList<String>();
		Iterator<String> strIterator = availablePublishConnections.iterator();
		while ( strIterator.hasNext() ) connsList.add(strIterator.next());
		long seed = System.nanoTime(); // Seeded from the current time.
		Collections.shuffle(connsList, new Random(seed));
		return connsList.get(0);
	}
	
	
	/**
	 * Same selection over the consume set, called only under the consume lock.
	 */
	private String getRandomAvailableConsumeConn() {
		
		if ( availableConsumeConnections.isEmpty() ) return null;
		ArrayList<String> connsList = new ArrayList<String>();
		Iterator<String> strIterator = availableConsumeConnections.iterator();
		while ( strIterator.hasNext() ) connsList.add(strIterator.next());
		long seed = System.nanoTime(); // Seeded from the current time.
		Collections.shuffle(connsList, new Random(seed));
		return connsList.get(0);
	}
	
	
	
	
	
	/**
	 * Lock-free membership check against the copy-on-write set.
	 */
	public boolean isPublishConnectionAvailable(String connId) {
		
		return availablePublishConnections.contains(connId);
	}
	
	
	public boolean isConsumeConnectionAvailable(String connId) {
		
		return availableConsumeConnections.contains(connId);
	}
	
	

	
	/**
	 * Registers a publish connection as up. The first id into an empty set becomes effective, the
	 * favorite takes over whenever it arrives, and other ids just join the set. Example: B arrives
	 * on an empty set, so effective is B; C arrives, still B; favorite F arrives, effective is F.
	 * Re-adding an existing id changes nothing in the set. connId must not be null, since equals
	 * is called on it.
	 */
	public void publishConnectionIsAvailable(String connId) {

		synchronized ( publishConnsModificationLock) {
			
			// The empty check must run before the add, otherwise the first arrival would never be
			// detected.
			if ( availablePublishConnections.isEmpty() ) this.effectivePublishBox = connId;
			availablePublishConnections.add(connId);
			if ( connId.equals(this.favoritePublishBox) ) this.effectivePublishBox = this.favoritePublishBox;
		}
		
		logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() + ": ***************************************************************************** ");
		logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() + ": => CURRENTLY EFFECTIVE PUBLISH BOX: " + this.effectivePublishBox);
		logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() + ": ***************************************************************************** ");
	}
	
	
	
	
	/**
	 * Same update as for publish, but it returns a code telling the caller how to handle existing
	 * subscriptions. Example: on an empty set A arrives, giving reSubscribeAll-dontCancelThem;
	 * favorite F then arrives, giving reSubscribeAll-cancelThem; B then arrives, giving
	 * dontReSubscribe. If the favorite is the very first arrival, both branches fire and the
	 * result is reSubscribeAll-dontCancelThem.
	 */
	public String consumeConnectionIsAvailable(String connId) throws MessageBusDriverException, SingletonObjectException {
		
		String returnValue = null;
		logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() + ": The conexi\u00f3n we're going to evaluate: " + connId);
		
		
		
		// let's find out if it's called for as for modifying the actual effective consume box.
		// And let's announce if we've to resubscribe all the existent receivers (if any) using 
		// the new effective consume box.
		boolean changedEffective = false;							// 1) Whether or not the effective consume box has changed.
		
		boolean thereWereConns = true;								// 2) Whether or not there were former available consume connections,
		// in which case the former existent listeners are to be cancelled when the effective box changes.
		
		
		
		synchronized ( consumeConnsModificationLock) { // Caution: Thread Safeness.
			
			if ( availableConsumeConnections.isEmpty() ) {
				
				this.effectiveConsumeBox = connId;
				changedEffective = true;
				
				thereWereConns = false;
			}
			
			availableConsumeConnections.add(connId);
			if ( connId.equals(this.favoriteConsumeBox) ) {
				
				this.effectiveConsumeBox = this.favoriteConsumeBox;	
				changedEffective = true;
			}
			
		}
		
		logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() + ": ***************************************************************************** ");
		logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() + ": => CURRENTLY EFFECTIVE CONSUME BOX: " + this.effectiveConsumeBox);
		logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() + ": ***************************************************************************** ");
		

	
		// An empty set always sets changedEffective, so the case with neither a change nor prior
		// connections cannot occur and returnValue is never left null.
		if ( changedEffective && thereWereConns ) returnValue = "reSubscribeAll-cancelThem";
		else if ( changedEffective && !thereWereConns ) returnValue = "reSubscribeAll-dontCancelThem";
		else if ( !changedEffective && thereWereConns ) returnValue = "dontReSubscribe";
		
		return returnValue;
	}
	
	
	
	
	
	/**
	 * Removes a publish id. Only when it was the effective box is a random survivor chosen, and
	 * that is null if none remain. Removing an id that is not in the set leaves the effective box
	 * as it was.
	 */
	public void publishConnectionIsDead(String connId) {
		
		boolean effectiveChanged = false;
		
		synchronized ( publishConnsModificationLock) {
			
			availablePublishConnections.remove(connId);
			if ( connId.equals(this.effectivePublishBox) ) {
				
				this.effectivePublishBox = getRandomAvailablePublishConn();
				if ( this.effectivePublishBox != null ) effectiveChanged = true; // In case of all connections down, this is null.
			}
			
		}
		
		// These logs read the volatile field outside the lock, so they can show a value another
		// thread set after this method released it.
		if ( this.effectivePublishBox == null ) logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": Attention: we run out of available publish connections.");
		if ( effectiveChanged ) logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": Attention: The effective publish connection HAS CHANGED. The new effective " +
				"publish box is: " + this.effectivePublishBox);
		
	}
	
	
	
	/**
	 * Same replacement as for publish, returning true only when a new non-null effective consume
	 * box was picked. It returns false when the dead id was not effective or when no connection is
	 * left.
	 */
	public boolean consumeConnectionIsDead(String connId) throws MessageBusDriverException {
		
		boolean effectiveChanged = false;
			
		

		synchronized ( consumeConnsModificationLock) {
			
			availableConsumeConnections.remove(connId);
			if ( connId.equals(this.effectiveConsumeBox) ) {
				
				this.effectiveConsumeBox = getRandomAvailableConsumeConn();
				if ( this.effectiveConsumeBox != null ) effectiveChanged = true; // In case of all connections down, this is null.
			}
			
		}
			
			
			
		if ( this.effectiveConsumeBox == null ) 
			logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": Attention: we run out of available consume connections." +
					" For the moment we cannot try to resubscribe the existent subscriptions, if there were any. ");	
		
		if ( effectiveChanged ) 
			logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() 
					+ ": Attention: The effective consume connection HAS CHANGED. We will try to RE-SUBSCRIBE " 
					+ "all the existent listening actions (if any) using the new selected connection. The new effective consume box is: "
					+ this.effectiveConsumeBox);
		

		return effectiveChanged; // True only when a new effective consume box has been selected.
	}
	
	
	
	
	/**
	 * Requires a registered SPropertiesCacheAccessor, otherwise getDefault throws
	 * IllegalStateException; the favorites stay fixed for the lifetime of the instance.
	 */
	private SingletonConnectionsTracker() {

		SingletonPropertiesCache propsCache = SPropertiesCacheAccessor.getDefault().getUniqueInstanceFacade();
		
		this.favoritePublishBox = propsCache.getFavoritePublishBox();
		this.favoriteConsumeBox = propsCache.getFavoriteConsumeBox();
		
		this.availablePublishConnections = new CopyOnWriteArraySet<String>();
		this.availableConsumeConnections = new CopyOnWriteArraySet<String>();
		
		publishConnsModificationLock = new Object();
		consumeConnsModificationLock = new Object();

	}
	
	
	
	
	// Initialization-on-demand holder idiom:
	private static class SingletonConnectionsTrackerHolder {

		/**
		 * Built when the holder class is first initialized, on the first getUniqueInstance call;
		 * JVM class initialization runs the constructor once even under concurrent first calls.
		 */
		public final static SingletonConnectionsTracker UNIQUE_INSTANCE = new SingletonConnectionsTracker();
	}

	
	
	/**
	 * Package-private, so only kernel classes such as the initializer can reach the tracker.
	 */
	static SingletonConnectionsTracker getUniqueInstance() {

		return SingletonConnectionsTrackerHolder.UNIQUE_INSTANCE;
	}

}
