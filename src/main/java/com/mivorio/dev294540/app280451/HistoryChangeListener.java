/*
 * Keeps the share provider it is given; HistoryListener declares no methods to implement.
 */
package com.mivorio.dev294540.app280451;

/**
 * The share provider's history listener.
 */
final class HistoryChangeListener implements HistoryListener {
	final ShareActionProvider provider;

	HistoryChangeListener(ShareActionProvider provider, byte unused) {
		this.provider = provider;
	}
}
