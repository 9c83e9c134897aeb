package org.braretro.kernel;

/**
 *  <b>What does this class?</b><br>
 *  This class holds the components of the PubSub model. For now, it gives access to the Broadcast approach.
 *
 */
public final class PubSub {

	/* members. */
	private Broadcast localBroadcast = null;

	
	/* Constructors. */

	PubSub( ) {}
	
	/* methods. */
	
	/**
	 * This method returns the instance for broadcast type publish/consume interaction.
	 * @return
	 */
	public Broadcast Broadcast (){
		
		// The instance is created lazily and there is no synchronisation, so concurrent first
		// calls may create separate instances.
		if ( localBroadcast != null){
			return localBroadcast;
		}
		
		// Created on the first call only.
		localBroadcast = new Broadcast();
		
		return localBroadcast;
	}
	
}
