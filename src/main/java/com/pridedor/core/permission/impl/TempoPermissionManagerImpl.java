/*
 * Answers permission questions about plug-in users by turning them into host objects and asking
 * the host's managers. A TempoUser is looked up by its key through the user manager, and a
 * TempoProject by its id through the project manager. The permission key string is wrapped in the
 * host's global or project key type. If either lookup gives null, the method returns false before
 * the host manager is consulted.
 */
package com.pridedor.core.permission.impl;

import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.plugin.ProjectPermissionKey;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.pridedor.core.permission.api.TempoPermissionManager;
import com.pridedor.platform.api.project.TempoProject;
import com.pridedor.platform.api.user.TempoUser;

/**
 * Asks the host's permission managers, after looking the user and project up in the host.
 */
public class TempoPermissionManagerImpl implements TempoPermissionManager {

    private final GlobalPermissionManager globalPermissionManager;
    private final PermissionManager permissionManager;
    private final ProjectManager projectManager;
    private final UserManager userManager;

    public TempoPermissionManagerImpl(GlobalPermissionManager globalPermissionManager, PermissionManager permissionManager,
                                      ProjectManager projectManager, UserManager userManager) {
        this.globalPermissionManager = globalPermissionManager;
        this.permissionManager = permissionManager;
        this.projectManager = projectManager;
        this.userManager = userManager;
    }

    @Override
    public boolean hasUserGlobalPermission(String permissionKey, TempoUser user) {
        // Resolves the user first, so a null TempoUser, or a key the user manager returns null
        // for, reaches the other overload as null and yields false.
        return hasUserGlobalPermission(permissionKey, toApplicationUser(user));
    }

    @Override
    public boolean hasUserGlobalPermission(String permissionKey, ApplicationUser user) {
        return user != null && globalPermissionManager.hasPermission(GlobalPermissionKey.of(permissionKey), user);
    }

    @Override
    public boolean hasUserProjectPermission(String permissionKey, TempoProject project, TempoUser user) {
        ApplicationUser applicationUser = toApplicationUser(user);
        // A null project skips the lookup instead of dereferencing it.
        Project hostProject = project == null ? null : projectManager.getProjectObj(project.getId());
        // Both lookups run before the check; the host permission manager is asked only when both
        // came back non-null.
        return applicationUser != null && hostProject != null
                && permissionManager.hasPermission(new ProjectPermissionKey(permissionKey), hostProject, applicationUser);
    }

    private ApplicationUser toApplicationUser(TempoUser user) {
        // Matching is by user key, not username.
        return user == null ? null : userManager.getUserByKey(user.getKey());
    }
}
