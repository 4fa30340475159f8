package com.mivorio.dev294540.app280451;

/**
 * Where a banner goes in its ad area: UP puts it first.
 */
public enum AdPosition {
	UP
}
