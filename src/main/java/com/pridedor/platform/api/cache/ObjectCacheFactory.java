package com.pridedor.platform.api.cache;

/**
 * Hands out named caches; asking twice for the same name gives the same cache.
 */
public interface ObjectCacheFactory {

    <K, V> ObjectCache<K, V> getCache(String name, ObjectCache.CacheLoader<K, V> loader,
            CacheExpirationPolicy expirationPolicy);

    <V> ValueCache<V> getCachedReference(Class<?> owner, String name, ObjectCache.ValueLoader<V> loader,
            CacheExpirationPolicy expirationPolicy);
}
