/*
 * Holds a user's key, name and display name as fixed values and compares them by all three.
 */
package com.pridedor.platform.user.api;

import java.util.Objects;

/**
 * Immutable value holder for a user's key, name and display name.
 */
public class UserDtoImpl implements UserDto {

    private final String key;
    private final String username;
    private final String displayName;

    public UserDtoImpl(String key, String username, String displayName) {
        this.key = key;
        this.username = username;
        this.displayName = displayName;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof lets a subclass compare equal when its three fields match.
        if (!(o instanceof UserDtoImpl)) {
            return false;
        }
        UserDtoImpl other = (UserDtoImpl) o;
        // Two views with the same key and name but different display names are unequal; null
        // fields compare equal to null.
        return Objects.equals(key, other.key) && Objects.equals(username, other.username)
                && Objects.equals(displayName, other.displayName);
    }

    @Override
    public int hashCode() {
        // The hash covers the same three fields as equals, so equal views hash alike.
        return Objects.hash(key, username, displayName);
    }

    @Override
    public String toString() {
        return "UserDtoImpl{key=" + key + ", username=" + username + ", displayName=" + displayName + "}";
    }
}
