package com.pridedor.platform.api.cache;

import java.util.concurrent.TimeUnit;

import com.google.common.base.Preconditions;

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
        Preconditions.checkArgument(minutes > 0, "minutes must be positive: %s", minutes);
        return new CacheExpirationPolicy(TimeUnit.MINUTES.toMillis(minutes));
    }
}
