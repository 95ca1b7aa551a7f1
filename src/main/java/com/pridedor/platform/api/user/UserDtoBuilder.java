/*
 * Delegates straight to TempoUserDtoBuilder.from and returns its result unchanged.
 */
package com.pridedor.platform.api.user;

import com.pridedor.platform.user.api.TempoUserDtoBuilder;
import com.pridedor.platform.user.api.UserDto;

import javax.annotation.Nullable;

/**
 * Maps a user to its read-only DTO.
 */
public final class UserDtoBuilder {

    private UserDtoBuilder() {
    }

    @Nullable
    public static UserDto from(@Nullable TempoUser user) {
        return TempoUserDtoBuilder.from(user);
    }
}
