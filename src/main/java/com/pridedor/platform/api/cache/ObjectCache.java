package com.pridedor.platform.api.cache;

import java.util.Collection;

import javax.annotation.Nonnull;

/**
 * A cache of values by key; a missing or expired entry is loaded by the cache's {@link CacheLoader}.
 */
public interface ObjectCache<K, V> {

    V get(K key);

    void put(K key, V value);

    void remove(K key);

    /**
     * A snapshot of the keys of the entries that have not expired.
     */
    Collection<K> getKeys();

    interface CacheLoader<K, V> {
        /**
         * Called only with a non-null key, as the annotation states.
         */
        V load(@Nonnull K key);
    }

    interface ValueLoader<V> {
        /**
         * Supplies the single value a ValueCache holds.
         */
        V get();
    }
}
