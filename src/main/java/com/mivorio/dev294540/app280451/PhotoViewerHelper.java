package com.mivorio.dev294540.app280451;

/**
 * Type of Gallery25113_Content's helper field, which nothing sets.
 */
final class PhotoViewerHelper {
}
