/*
 * Feeds the BoxesData strings to the BoxesDataAccessor base class, returning the constant publish
 * and consume text unchanged from each facade.
 */
package org.braretro.utils;

import org.braretro.properties.BoxesDataAccessor;

/**
 * Custom Access implementation backed by BoxesData
 */
final class BoxesDataAccessorImpl extends BoxesDataAccessor {

	@SuppressWarnings("nls")
	@Override
	protected String getPublishBoxesDataFacade() {
		return BoxesData.PUBLISH_BOXES_DATA;
	}

	@SuppressWarnings("nls")
	@Override
	protected String getConsumeBoxesDataFacade() {
		return BoxesData.CONSUME_BOXES_DATA;
	}

}
