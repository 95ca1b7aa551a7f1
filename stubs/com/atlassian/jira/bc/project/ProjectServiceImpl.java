/* Part of the host stand-in (stubs/): ProjectService answering from the host's projects and browse permissions. Not the real host API. */
package com.atlassian.jira.bc.project;

import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;

public class ProjectServiceImpl implements ProjectService
{
    private final ProjectManager projectManager;
    private final PermissionManager permissionManager;

    public ProjectServiceImpl(ProjectManager projectManager, PermissionManager permissionManager)
    {
        this.projectManager = projectManager;
        this.permissionManager = permissionManager;
    }

    @Override
    public GetProjectResult getProjectByKey(ApplicationUser user, String key)
    {
        Project project = key == null ? null : projectManager.getProjectObjByKeyIgnoreCase(key);
        ErrorCollection errors = new SimpleErrorCollection();
        // A project the user may not browse is reported like a missing one.
        if (project == null || !permissionManager.hasPermission(ProjectPermissions.BROWSE_PROJECTS, project, user))
        {
            errors.addErrorMessage("No project could be found with key '" + key + "'.");
            errors.addReason(ErrorCollection.Reason.NOT_FOUND);
            return new GetProjectResult(errors, null);
        }
        return new GetProjectResult(errors, project);
    }
}
