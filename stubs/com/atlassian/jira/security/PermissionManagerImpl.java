/* Part of the host stand-in (stubs/): PermissionManager answering from the host data's project permissions. Not the real host API. */
package com.atlassian.jira.security;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.plugin.ProjectPermissionKey;
import com.atlassian.jira.user.ApplicationUser;

import standin.HostData;

public class PermissionManagerImpl implements PermissionManager
{
    @Override
    public boolean hasPermission(ProjectPermissionKey permissionKey, Project project, ApplicationUser user)
    {
        // Anonymous gets false; Jira checks anonymous grants.
        if (permissionKey == null || project == null || user == null)
        {
            return false;
        }
        HostData data = HostData.get();
        return data.hasProjectPermission(user.getName(), data.project(project.getId()), permissionKey.permissionKey());
    }
}
