package org.braretro.kernel;

import java.util.Map;
import java.util.Set;

import org.braretro.pojos.BoxBean;
import org.braretro.properties.SingletonPropertiesCache;

/**
 * Gives the kernel package access to the properties cache's protected members through one
 * registered implementation, following the same set-once pattern as the other accessors.
 */
public abstract class SPropertiesCacheAccessor {

	
	/**
	 * The field is volatile since it might be read in a thread different than its modifier's.
	 */
	private static volatile SPropertiesCacheAccessor DEFAULT;
	

	/**
	 * This protected static method provides the interface layer of the {@link SingletonPropertiesCache} class with the specific 
	 * implementation that has been set as its interface layer's impl, at initialization time.
	 * 
	 * @return the interface layer <i>facade</i> of the {@link SingletonPropertiesCache} class with the specific 
	 * implementation that has been set as its interface layer's implementation. 
	 */
	protected static SPropertiesCacheAccessor getDefault() {

		// Single volatile read, so the checked value is the one returned.
		SPropertiesCacheAccessor accessor = SPropertiesCacheAccessor.DEFAULT;
		if ( accessor == null )
			throw new IllegalStateException("The default SPropertiesCacheAccessor is null. That shouldn't happen ever.");

		return accessor;
	}

	
	/**
	 * This method allows to set the specific implementation that will be used as the interface layer of the {@link SingletonPropertiesCache} class.
	 *  
	 * @param accessor the specific implementation that will be used as the interface layer of the {@link SingletonPropertiesCache} class.
	 * @throws IllegalStateException if the {@link SPropertiesCacheAccessor#DEFAULT} field has already been set up (to a non-null) value before. 
	 */
	public static void setDefault(SPropertiesCacheAccessor accessor) {
		
		// Only the first non-null registration sticks; any second call throws.
		if ( DEFAULT != null )
			throw new IllegalStateException();
		
		DEFAULT = accessor;
	}

	
	/**
	 * This is an empty protected constructor to be called only by its subclasses in turn implementing the interface layer of class {@link SingletonPropertiesCache}.
	 */
	protected SPropertiesCacheAccessor() {}

	
	
	/**
	 * This is an abstract method to be implemented by the delegating class.
	 * 
	 * @return the interface layer <i>facade</i> of the {@link SingletonPropertiesCache} class. 
	 */
	protected abstract SingletonPropertiesCache getUniqueInstanceFacade();
	

	
	/**
	 * This is an abstract method to be implemented by the delegating class.
	 *    
	 * @return a set whose elements are entries holding some {@link BoxBean} entities, for the publish boxes.
	 */
	protected abstract Set<Map.Entry<String, BoxBean>> getPublishBoxesSet();

	
	/**
	 * This is an abstract method to be implemented by the delegating class.
	 *    
	 * @return a set whose elements are entries holding some {@link BoxBean} entities, for the consume boxes.
	 */
	protected abstract Set<Map.Entry<String, BoxBean>> getConsumeBoxesSet();

}
