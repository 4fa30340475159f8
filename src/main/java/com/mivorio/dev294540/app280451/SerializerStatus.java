package com.mivorio.dev294540.app280451;

/**
 * Progress of a playlist serializer or builder.
 */
enum SerializerStatus {
	PENDING,
	RUNNING,
	DONE,
	ERROR,
	CANCELLED
}
