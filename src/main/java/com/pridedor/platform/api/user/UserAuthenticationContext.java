package com.pridedor.platform.api.user;

import com.google.common.base.Optional;

/**
 * The user signed in for the current request.
 */
public interface UserAuthenticationContext {

    /**
     * The signed-in user, or null for an anonymous request.
     */
    TempoUser getAuthenticatedUser();

    /**
     * Guava Optional, absent where getAuthenticatedUser gives null.
     */
    Optional<TempoUser> findAuthenticatedUser();
}
