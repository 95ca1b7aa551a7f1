/*
 * Grants product access from the current signed-in user. The three product-specific checks all
 * delegate to the general one, so they always agree.
 */
package com.pridedor.core.permission.impl;

import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.pridedor.core.permission.api.TempoAccessService;

/**
 * A signed-in, active user with the host's "USE" global permission has access to every product.
 */
public class TempoAccessServiceImpl implements TempoAccessService {

    /**
     * Key of the host's global permission to use it.
     */
    private static final GlobalPermissionKey USE = GlobalPermissionKey.of("USE");

    private final JiraAuthenticationContext authenticationContext;
    private final GlobalPermissionManager globalPermissionManager;

    public TempoAccessServiceImpl(JiraAuthenticationContext authenticationContext, GlobalPermissionManager globalPermissionManager) {
        this.authenticationContext = authenticationContext;
        this.globalPermissionManager = globalPermissionManager;
    }

    @Override
    public boolean hasAnyTempoProductAccess() {
        // Read fresh on each call; no user means no access.
        ApplicationUser user = authenticationContext.getLoggedInUser();
        // Short-circuits, so the permission manager is only asked about an active user.
        return user != null && user.isActive() && globalPermissionManager.hasPermission(USE, user);
    }

    @Override
    public boolean hasTimesheetsAccess() {
        // Same answer as the general check; no product has a separate rule.
        return hasAnyTempoProductAccess();
    }

    @Override
    public boolean hasPlannerAccess() {
        return hasAnyTempoProductAccess();
    }

    @Override
    public boolean hasBudgetsAccess() {
        return hasAnyTempoProductAccess();
    }
}
