package com.pridedor.platform.jira.cache;

import com.google.common.collect.ImmutableList;
import com.pridedor.platform.api.cache.CacheExpirationPolicy;
import com.pridedor.platform.api.cache.ObjectCache;
import com.pridedor.platform.api.cache.ObjectCacheFactory;
import com.pridedor.platform.api.cache.ValueCache;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * In-memory caches, one map per cache name. An entry expires the policy's time after it was loaded
 * or put; a missing or expired entry is loaded on access. Loaders run outside any lock, so a loader
 * may fill other caches.
 */
public class MemoryObjectCacheFactory implements ObjectCacheFactory {

    /**
     * One cache per name for this factory's lifetime; nothing is ever removed from this map.
     */
    private final ConcurrentMap<String, MemoryObjectCache<?, ?>> caches = new ConcurrentHashMap<>();

    @Override
    @SuppressWarnings("unchecked")
    public <K, V> ObjectCache<K, V> getCache(String name, ObjectCache.CacheLoader<K, V> loader,
            CacheExpirationPolicy expirationPolicy) {
        // The first request for a name fixes its loader and policy; later requests get that cache
        // whatever they pass, and the cast trusts their types to match.
        return (ObjectCache<K, V>) caches.computeIfAbsent(name,
                cacheName -> new MemoryObjectCache<>(loader, expirationPolicy.getExpireAfterMillis()));
    }

    @Override
    public <V> ValueCache<V> getCachedReference(Class<?> owner, String name, ObjectCache.ValueLoader<V> loader,
            CacheExpirationPolicy expirationPolicy) {
        // The reference is one entry under a fixed key in the cache named after its owner and name.
        final ObjectCache<Boolean, V> cache = getCache(owner.getName() + "#" + name, key -> loader.get(),
                expirationPolicy);
        // Boolean.TRUE is the single fixed key under which the reference is stored.
        return () -> cache.get(Boolean.TRUE);
    }

    private static final class Entry<V> {
        private final V value;
        /**
         * An absolute time in milliseconds, not a duration.
         */
        private final long expiresAt;

        private Entry(V value, long expiresAt) {
            this.value = value;
            this.expiresAt = expiresAt;
        }

        private boolean isExpired(long now) {
            // Expired exactly at expiresAt, so a 0 ms policy makes every get load again.
            return now >= expiresAt;
        }
    }

    private static final class MemoryObjectCache<K, V> implements ObjectCache<K, V> {

        private final ConcurrentMap<K, Entry<V>> entries = new ConcurrentHashMap<>();
        private final CacheLoader<K, V> loader;
        private final long expireAfterMillis;

        private MemoryObjectCache(CacheLoader<K, V> loader, long expireAfterMillis) {
            this.loader = loader;
            this.expireAfterMillis = expireAfterMillis;
        }

        @Override
        public V get(K key) {
            // The key must not be null: ConcurrentHashMap rejects null keys.
            Entry<V> entry = entries.get(key);
            if (entry != null && !entry.isExpired(System.currentTimeMillis())) {
                return entry.value;
            }
            V value = loader.load(key);
            // A null from the loader is handed back but not kept, so the next access loads again.
            put(key, value);
            return value;
        }

        @Override
        public void put(K key, V value) {
            // ConcurrentHashMap cannot hold null values, so putting null removes the entry.
            if (value == null) {
                entries.remove(key);
            } else {
                // Every put restarts the entry's expiry time.
                entries.put(key, new Entry<>(value, System.currentTimeMillis() + expireAfterMillis));
            }
        }

        @Override
        public void remove(K key) {
            // A null key is ignored because ConcurrentHashMap.remove(null) would throw.
            if (key != null) {
                entries.remove(key);
            }
        }

        @Override
        public Collection<K> getKeys() {
            long now = System.currentTimeMillis();
            // Reading the keys also drops expired entries, so it changes the cache.
            entries.values().removeIf(entry -> entry.isExpired(now));
            return ImmutableList.copyOf(entries.keySet());
        }
    }
}
