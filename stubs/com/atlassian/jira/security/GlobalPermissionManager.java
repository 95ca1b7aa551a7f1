/* Part of the host stand-in (stubs/): whether a user holds a global permission, and granting one to a group. Not the real host API. */
package com.atlassian.jira.security;

import java.util.Collection;

import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.user.ApplicationUser;

public interface GlobalPermissionManager
{
    /** True if the user is active and in a group holding the permission; false for no user. */
    boolean hasPermission(GlobalPermissionKey permissionKey, ApplicationUser user);

    /** Grants the permission to the group (nothing happens for an unknown group). */
    void addPermission(GlobalPermissionKey permissionKey, String groupName);

    /** Takes the permission from the group (nothing happens for an unknown group). */
    void removePermission(GlobalPermissionKey permissionKey, String groupName);

    /** The names of the groups holding the permission. */
    Collection<String> getGroupNamesWithPermission(GlobalPermissionKey permissionKey);
}
