package com.mivorio.dev294540.app280451;

/**
 * Names five image operations: center, move, zoom, layout and reset.
 */
public enum ImageAction
       {
		Center,
		Move,
		Zoom,
		Layout,
       Reset
}
