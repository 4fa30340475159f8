package com.mivorio.dev294540.app280451;

/**
 * The state-change listener of a cache the loader has brought back.
 */
final class LoaderCacheListener extends ServiceCacheListener {
	LoaderCacheListener(AudioCacheLoaderReceiver receiver) {
		super(receiver.service);
	}
}
