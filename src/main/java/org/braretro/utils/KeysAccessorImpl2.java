/*
 * Exposes the Keys paths through KeysAccessor2 and lets callers reset them; since both accessor
 * classes read the same static Keys fields, an override made here also changes what
 * KeysAccessorImpl returns.
 */
package org.braretro.utils;

import org.braretro.kernel.KeysAccessor2;

/**
 * Custom Access implementation backed by Keys
 */
final class KeysAccessorImpl2 extends KeysAccessor2 {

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

	@Override
	protected void overridePathsToProps(String generalRelativePathToProps) {
		Keys.overridePathsToProps(generalRelativePathToProps);
	}

}
