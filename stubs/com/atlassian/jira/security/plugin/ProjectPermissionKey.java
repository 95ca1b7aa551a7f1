/* Part of the host stand-in (stubs/): the key of a project permission. Not the real host API. */
package com.atlassian.jira.security.plugin;

import java.util.Objects;

/**
 * Compares by identity here; Jira's key compares by value.
 */
public final class ProjectPermissionKey
{
    private final String key;

    public ProjectPermissionKey(String key)
    {
        this.key = Objects.requireNonNull(key);
    }

    public String permissionKey()
    {
        return key;
    }
}
