package com.pridedor.platform.api.cache;

import java.util.concurrent.TimeUnit;

/**
 * How long a cached entry stays valid after it was loaded or put.
 */
public final class CacheExpirationPolicy {

    private final long expireAfterMillis;

    CacheExpirationPolicy(long expireAfterMillis) {
        this.expireAfterMillis = expireAfterMillis;
    }

    public long getExpireAfterMillis() {
        return expireAfterMillis;
    }

    @Override
    public String toString() {
        return "expire after " + TimeUnit.MILLISECONDS.toMinutes(expireAfterMillis) + " minutes";
    }
}
