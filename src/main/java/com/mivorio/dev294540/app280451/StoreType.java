/*
 * Two app stores, each with an integer code; detectStore returns the first one whose code is 0,
 * falling back to GOOGLE_PLAY.
 */
package com.mivorio.dev294540.app280451;

public enum StoreType {
    GOOGLE_PLAY(0),
    AMAZON_APP_STORE(1);

    private final int code;

    StoreType(int i) {
        this.code = i;
    }

    public static StoreType detectStore() {
        if(GOOGLE_PLAY.code == 0) {
            return GOOGLE_PLAY;
        }
        if(AMAZON_APP_STORE.code == 0) {
            return AMAZON_APP_STORE;
        }
        return GOOGLE_PLAY;
    }
}
