package com.pridedor.platform.annotation;

/**
 * The kinds of change a {@link PublicApi} type announces as events.
 */
public enum EventType {
    /**
     * Renaming a constant changes every PublicApi event() list naming it.
     */
    CREATED,
    UPDATED,
    DELETED
}
