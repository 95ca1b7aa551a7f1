package com.pridedor.platform.jira.user;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.pridedor.platform.api.user.TempoUser;

/**
 * Converts between the host's users and the plug-in's.
 */
public final class JiraUserUtils {

    private JiraUserUtils() {
    }

    public static TempoUser toTempoUser(ApplicationUser user) {
        return user == null ? null : new JiraTempoUser(user);
    }

    /**
     * The host user behind the given one; null for null and for a user the host does not know.
     */
    public static ApplicationUser toApplicationUser(TempoUser user) {
        if (user == null) {
            return null;
        }
        if (user instanceof JiraTempoUser) {
            // An unknown JiraTempoUser gives its null host user, with no lookup.
            return ((JiraTempoUser) user).getApplicationUser();
        }
        // Other implementations are looked up by key; the result is null if the host has no user
        // with that key.
        return ComponentAccessor.getComponent(UserManager.class).getUserByKey(user.getKey());
    }
}
