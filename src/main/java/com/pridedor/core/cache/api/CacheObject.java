package com.pridedor.core.cache.api;

/**
 * Holds a cached value that may be null, so a cache can remember that nothing was found.
 */
public class CacheObject<T> {

    /**
     * A null value here means the lookup found nothing, unlike a missing CacheObject, which means
     * it was never cached.
     */
    private final T value;

    public CacheObject(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}
