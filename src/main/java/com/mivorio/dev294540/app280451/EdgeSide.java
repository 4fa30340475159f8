/*
 * Three horizontal edge values: none, left and right.
 */
package com.mivorio.dev294540.app280451;

enum EdgeSide {
	NONE,
	LEFT,
	RIGHT
}
