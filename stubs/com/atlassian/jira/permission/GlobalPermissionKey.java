/* Part of the host stand-in (stubs/): the key of a global permission (the host's own or one a plug-in adds). Not the real host API. */
package com.atlassian.jira.permission;

import java.util.Objects;

/**
 * Equality here is identity; the host's key compares by key text.
 */
public final class GlobalPermissionKey
{
    public static final GlobalPermissionKey ADMINISTER = new GlobalPermissionKey("ADMINISTER");
    public static final GlobalPermissionKey USER_PICKER = new GlobalPermissionKey("USER_PICKER");

    private final String key;

    private GlobalPermissionKey(String key)
    {
        this.key = Objects.requireNonNull(key);
    }

    public static GlobalPermissionKey of(String key)
    {
        return new GlobalPermissionKey(key);
    }

    public String getKey()
    {
        return key;
    }
}
