package com.mivorio.dev294540.app280451;

/**
 * Abstract and without members; subclasses supply everything.
 */
public abstract class BaseAdView {
}
