/* Part of the host stand-in (stubs/): the keys of the host's project permissions. Not the real host API. */
package com.atlassian.jira.permission;

import com.atlassian.jira.security.plugin.ProjectPermissionKey;

/**
 * Only two of the host's project permission keys.
 */
public final class ProjectPermissions
{
    public static final ProjectPermissionKey BROWSE_PROJECTS = new ProjectPermissionKey("BROWSE_PROJECTS");
    public static final ProjectPermissionKey ADMINISTER_PROJECTS = new ProjectPermissionKey("ADMINISTER_PROJECTS");

    private ProjectPermissions()
    {
    }
}
