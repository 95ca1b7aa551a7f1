package com.pridedor.core.permission.api;

import com.atlassian.jira.user.ApplicationUser;
import com.pridedor.platform.api.project.TempoProject;
import com.pridedor.platform.api.user.TempoUser;

/**
 * Answers the host's global and project permissions for the plug-in's users and projects. A
 * missing user or project never has a permission.
 */
public interface TempoPermissionManager {

    boolean hasUserGlobalPermission(String permissionKey, TempoUser user);

    /**
     * Overload for the host's own user type; a missing user still has no permission.
     */
    boolean hasUserGlobalPermission(String permissionKey, ApplicationUser user);

    /**
     * The user must hold the permission in this project.
     */
    boolean hasUserProjectPermission(String permissionKey, TempoProject project, TempoUser user);
}
