/*
 * Holds the single registered properties-cache accessor in a volatile field, set once by
 * setDefault; getDefault throws IllegalStateException until then. The demiurge reads pool size,
 * initial delay and lapse from the cache instance, and the connection-check runnables read the box
 * entries.
 */
package org.braretro.threading;

import java.util.Map;
import java.util.Set;

import org.braretro.pojos.BoxBean;
import org.braretro.properties.SingletonPropertiesCache;

public abstract class SPropertiesCacheAccessor2 {

	// The registered implementation
	private static volatile SPropertiesCacheAccessor2 DEFAULT;
	
	protected static SPropertiesCacheAccessor2 getDefault(){
		SPropertiesCacheAccessor2 result = DEFAULT;
        if (result == null) {
            throw new IllegalStateException("The default SPropertiesCacheAccessor2 is null. That shouldn't happen ever.");
        }
        return result;
	}
	
	public static void setDefault(SPropertiesCacheAccessor2 accessor){
		if (DEFAULT != null) {
            throw new IllegalStateException();
        }
 
        DEFAULT = accessor;
	}	
	
	protected SPropertiesCacheAccessor2(){}
	
	// "real work" method (define here all the "real work" methods that the "outsiders" will need to use)
	protected abstract SingletonPropertiesCache getUniqueInstanceFacade();
	/**
	 * Each entry maps a box key, later passed to the reopen calls, to a BoxBean whose host and
	 * port form the tracker's connection id.
	 */
	protected abstract Set<Map.Entry<String, BoxBean>> getPublishBoxesSet();
	protected abstract Set<Map.Entry<String, BoxBean>> getConsumeBoxesSet();

	
}
