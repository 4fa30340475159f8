package com.mivorio.dev294540.app280451;

/**
 * Told of a banner's events by the provider that attaches it.
 */
public interface AdListener {
}
