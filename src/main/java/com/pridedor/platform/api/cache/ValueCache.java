package com.pridedor.platform.api.cache;

/**
 * A single cached value, loaded again once it has expired.
 */
public interface ValueCache<V> {

    /**
     * A call after expiry runs the loader before answering.
     */
    V get();
}
