package com.mivorio.dev294540.app280451;

/**
 * Type of Gallery25108_Content's holder field, which nothing sets.
 */
final class PhotoHolder {
}
