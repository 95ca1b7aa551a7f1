package com.pridedor.platform.user.api;

import com.pridedor.platform.api.user.TempoUser;

import javax.annotation.Nullable;

/**
 * Null-safe mapping from a user to its read-only DTO.
 */
public final class TempoUserDtoBuilder {

    private TempoUserDtoBuilder() {
    }

    @Nullable
    public static UserDto from(@Nullable TempoUser user) {
        // All three values are read once, here. Any of them may be null, since none is checked.
        return user == null ? null : new UserDtoImpl(user.getKey(), user.getUsername(), user.getDisplayName());
    }
}
