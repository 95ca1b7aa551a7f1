package com.pridedor.platform.user.api;

/**
 * Read-only view of a user, identified by key.
 */
public interface UserDto {

    /**
     * Values are as the builder copied them, so any of them may be null.
     */
    String getKey();

    String getUsername();

    String getDisplayName();
}
