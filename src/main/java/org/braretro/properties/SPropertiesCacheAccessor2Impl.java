package org.braretro.properties;

import java.util.Map;
import java.util.Set;

import org.braretro.pojos.BoxBean;
import org.braretro.threading.SPropertiesCacheAccessor2;

/**
 * Exposes the package-private cache to org.braretro.threading; each call goes through
 * getUniqueInstance, so the first call may build the cache.
 */
final class SPropertiesCacheAccessor2Impl extends SPropertiesCacheAccessor2
{
	@Override
	protected SingletonPropertiesCache getUniqueInstanceFacade() 
	{
		return SingletonPropertiesCache.getUniqueInstance();
	}
	
	@Override
	protected Set<Map.Entry<String, BoxBean>> getPublishBoxesSet()
	{
		return SingletonPropertiesCache.getUniqueInstance().getPublishBoxesSet();
	}
	
	@Override
	protected Set<Map.Entry<String, BoxBean>> getConsumeBoxesSet()
	{
		return SingletonPropertiesCache.getUniqueInstance().getConsumeBoxesSet();
	}
}
