package org.braretro.kernel;

/**
 * This class holds the broadcast interaction approaches. For now, it gives access to the Non Durables one.
 *
 */
public final class Broadcast {

	/* Members */

	private BrCastNonDurables localNonDurables = null;
	
	
   /* Constructors. */
	
	Broadcast () {
		/* Nothing to set up here. */
	}

    /* Methods. */
	
	/**
	 * This method returns the instance for the Non Durables broadcast interaction, creating it on first use.
	 * @return
	 */
	public BrCastNonDurables NonDurables(){
		
		// The instance is created lazily and reused afterwards. There is no synchronisation, so
		// concurrent first calls may create separate instances.
		if ( localNonDurables != null){
			return localNonDurables;
		}
		
		// Created on the first call only.
		localNonDurables = new BrCastNonDurables();
		
		return localNonDurables;
	}
	
	
}
