/*
 * Looks users up through the host's user manager and wraps them as plug-in users. For a non-null
 * argument, the EvenWhenUnknown variants return a user even when the host lacks the key or name;
 * that user has no host user behind it.
 */
package com.pridedor.platform.jira.user;

import com.atlassian.jira.user.util.UserManager;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserRepository;

import java.util.Collection;
import java.util.stream.Collectors;

/**
 * Reads users through the host's user manager.
 */
public class JiraUserRepository implements UserRepository {

    private final UserManager userManager;

    public JiraUserRepository(UserManager userManager) {
        this.userManager = userManager;
    }

    @Override
    public TempoUser getUserByKey(String key) {
        return key == null ? null : JiraUserUtils.toTempoUser(userManager.getUserByKey(key));
    }

    @Override
    public TempoUser getUserByKeyEvenWhenUnknown(String key) {
        TempoUser user = getUserByKey(key);
        // An unknown key fills both key and username, so such a user's display name shows the key.
        return user != null || key == null ? user : JiraTempoUser.unknown(key, key);
    }

    @Override
    public TempoUser getUserByName(String username) {
        return username == null ? null : JiraUserUtils.toTempoUser(userManager.getUserByName(username));
    }

    @Override
    public TempoUser getUserByNameEvenWhenUnknown(String username) {
        TempoUser user = getUserByName(username);
        // An unknown name gets a null key; since users are equal only when both key and username
        // match, it differs from any user that has a key.
        return user != null || username == null ? user : JiraTempoUser.unknown(null, username);
    }

    @Override
    public Collection<TempoUser> getAllUsers() {
        return userManager.getAllUsers().stream()
                .map(JiraUserUtils::toTempoUser)
                .collect(Collectors.toList());
    }
}
