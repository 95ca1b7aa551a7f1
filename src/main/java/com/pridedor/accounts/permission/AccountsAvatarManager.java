/*
 * Spring component that returns a user's avatar URL map by passing the user straight to the
 * injected avatar service, adding no caching, filtering or checks.
 */
package com.pridedor.accounts.permission;

import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserAvatarService;

import java.net.URI;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AccountsAvatarManager {

    private final UserAvatarService avatarService;

    @Autowired
    public AccountsAvatarManager(UserAvatarService avatarService) {
        this.avatarService = avatarService;
    }

    /**
     * Whatever the service returns for this user comes back unchanged.
     */
    public Map<String, URI> getAvatarMap(TempoUser user) {
        return avatarService.getAvatarURLs(user);
    }

}
