package com.pridedor.platform.api.cache;

/**
 * How long a cached entry stays valid after it was loaded or put.
 */
public final class CacheExpirationPolicy {

    /**
     * Milliseconds measured from the load or put.
     */
    private final long expireAfterMillis;

    /**
     * Package-private, so policies come from CacheExpirationPolicyBuilder.
     */
    CacheExpirationPolicy(long expireAfterMillis) {
        this.expireAfterMillis = expireAfterMillis;
    }

    public long getExpireAfterMillis() {
        return expireAfterMillis;
    }
}
