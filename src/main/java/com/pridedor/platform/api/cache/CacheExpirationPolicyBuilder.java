package com.pridedor.platform.api.cache;

import java.util.concurrent.TimeUnit;

/**
 * Builds the expiration policies handed to {@link ObjectCacheFactory}.
 */
public final class CacheExpirationPolicyBuilder {

    private CacheExpirationPolicyBuilder() {
    }

    /**
     * Entries expire the given number of minutes after they were loaded or put.
     */
    public static CacheExpirationPolicy minutes(long minutes) {
        // For example, 5 minutes gives 300000 ms; TimeUnit saturates at Long.MAX_VALUE rather than
        // overflowing.
        return new CacheExpirationPolicy(TimeUnit.MINUTES.toMillis(minutes));
    }
}
