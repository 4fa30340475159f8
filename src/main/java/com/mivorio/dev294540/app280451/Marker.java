/*
 * Interface with no members; implementing it only tags a type.
 */
package com.mivorio.dev294540.app280451;

public interface Marker {
}
