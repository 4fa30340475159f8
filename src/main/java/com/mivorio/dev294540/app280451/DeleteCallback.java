package com.mivorio.dev294540.app280451;

/**
 * Told by FileDeleteTask whether a cached file is gone: the entry is then reset and DELETED
 * broadcast, else the error is.
 */
final class DeleteCallback {
	final AudioCacheService service;
	final String fromUri;
	final String filePath;

	DeleteCallback(AudioCacheService service, String fromUri, String filePath) {
		this.service = service;
		this.fromUri = fromUri;
		this.filePath = filePath;
	}

	void onDeleted(boolean deleted) {
		if (deleted) {
			service.setComplete(fromUri, false);
			service.setState(fromUri, CacheState.READY);
			service.broadcastDeleted(fromUri, filePath);
		} else {
			service.broadcastErrorMessage(fromUri, "Unable to delete " + filePath);
		}
	}
}
