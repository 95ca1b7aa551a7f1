/* Part of the host stand-in (stubs/): whether a user holds a permission in a project. Not the real host API. */
package com.atlassian.jira.security;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.plugin.ProjectPermissionKey;
import com.atlassian.jira.user.ApplicationUser;

public interface PermissionManager
{
    boolean hasPermission(ProjectPermissionKey permissionKey, Project project, ApplicationUser user);
}
