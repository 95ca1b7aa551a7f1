package com.pridedor.platform.api.user;

/**
 * A user group of the host.
 */
public interface TempoGroup {

    /**
     * The name is what GroupRepository looks groups up by.
     */
    String getName();
}
