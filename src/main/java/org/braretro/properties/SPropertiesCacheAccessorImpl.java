package org.braretro.properties;

import java.util.Map;
import java.util.Set;

import org.braretro.kernel.SPropertiesCacheAccessor;
import org.braretro.pojos.BoxBean;

/**
 * Same bridge for org.braretro.kernel; the returned entry sets are the live map views, not copies.
 */
final class SPropertiesCacheAccessorImpl extends SPropertiesCacheAccessor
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
