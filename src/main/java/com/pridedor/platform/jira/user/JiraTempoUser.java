package com.pridedor.platform.jira.user;

import com.atlassian.jira.user.ApplicationUser;
import com.pridedor.platform.api.user.TempoUser;

import java.util.Objects;

/**
 * A host user as a {@link TempoUser}, or an inactive stand-in for a key or name the host does not
 * know. Users are equal when their keys and names are.
 */
public class JiraTempoUser implements TempoUser {

    private final ApplicationUser applicationUser;
    private final String key;
    private final String username;

    public JiraTempoUser(ApplicationUser applicationUser) {
        this.applicationUser = applicationUser;
        // Key and name are copied at construction, so equals, hashCode and toString never touch
        // the host user.
        this.key = applicationUser.getKey();
        this.username = applicationUser.getUsername();
    }

    private JiraTempoUser(String key, String username) {
        this.applicationUser = null;
        this.key = key;
        this.username = username;
    }

    /**
     * A user the host does not know, by the key or name it was asked for; one asked for by name has
     * no key.
     */
    public static JiraTempoUser unknown(String key, String username) {
        return new JiraTempoUser(key, username);
    }

    /**
     * The host user, or null for an unknown user.
     */
    public ApplicationUser getApplicationUser() {
        return applicationUser;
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
        // An unknown user shows its username. For one asked for by key, JiraUserRepository sets
        // that username to the key.
        return applicationUser == null ? username : applicationUser.getDisplayName();
    }

    @Override
    public boolean isActive() {
        // Unknown users are never active.
        return applicationUser != null && applicationUser.isActive();
    }

    @Override
    public boolean equals(Object o) {
        // The host user is not compared, so a known user and an unknown one with the same key and
        // name are equal.
        return o instanceof JiraTempoUser && Objects.equals(key, ((JiraTempoUser) o).key)
                && Objects.equals(username, ((JiraTempoUser) o).username);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, username);
    }

    @Override
    public String toString() {
        // For example "bob(null)" for a user asked for by name whom the host does not know.
        return username + "(" + key + ")";
    }
}
