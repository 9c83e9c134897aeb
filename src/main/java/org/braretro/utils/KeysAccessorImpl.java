/*
 * Exposes the Keys paths through the KeysAccessor base class; each getter reads the static field
 * at call time, so later overrides are seen.
 */
package org.braretro.utils;

import org.braretro.properties.KeysAccessor;

/**
 * Custom Access implementation backed by Keys
 */
final class KeysAccessorImpl extends KeysAccessor {

	@Override
	protected String getPath2GeneralPropsFacade() {
		return Keys.PATH_TO_GENERAL_PROPS;
	}

	@Override
	protected String getPath2PublishBoxesFacade() {
		return Keys.PATH_TO_PUBLISH_BOXES;
	}

	@Override
	protected String getPath2ConsumeBoxesFacade() {
		return Keys.PATH_TO_CONSUME_BOXES;
	}

}
