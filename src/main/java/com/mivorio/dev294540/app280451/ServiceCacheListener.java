package com.mivorio.dev294540.app280451;

/**
 * Broadcasts the cache's state changes from the cache service (STATUS_CHANGE).
 */
class ServiceCacheListener implements CacheCallback {
	final AudioCacheService service;

	ServiceCacheListener(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onStateChanged(String key, CacheState state) {
		service.broadcastStateChange(key, state);
	}
}
