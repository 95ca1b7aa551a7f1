package com.pridedor.platform.api.user;

import java.net.URI;
import java.util.Map;

/**
 * Where users' avatar images are served.
 */
public interface UserAvatarService {

    /**
     * The avatar of the user, without checking whether the current user may see it; null for null.
     */
    URI getAvatarUrlNoPermCheck(TempoUser user);

    /**
     * The user's avatar per size ("16x16", "24x24", "32x32", "48x48").
     */
    Map<String, URI> getAvatarURLs(TempoUser user);
}
