package com.pridedor.platform.api.user;

/**
 * A user of the host as the plug-in sees it.
 */
public interface TempoUser {

    /**
     * Host permission checks look the user up by this key, not the username.
     */
    String getKey();

    String getUsername();

    String getDisplayName();

    /**
     * False for a deactivated user and for a user the host does not know.
     */
    boolean isActive();
}
