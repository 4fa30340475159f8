package com.mivorio.dev294540.app280451;

/**
 * The playlist manager's status. The names are kept in shared preferences and broadcasts, so they
 * must stay as they are.
 */
enum ErrorType {
	UNKNOWN,
	LOADING,
	CANCELLED_LOADING,
	ERROR_LOADING,
	NOT_FOUND,
	STALE,
	FRESH,
	EXPANDING,
	CANCELLED_EXPANDING,
	EXPANDED,
	ERROR_EXPANDING,
	SAVING,
	SAVED,
	ERROR_SAVING
}
