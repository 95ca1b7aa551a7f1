/*
 * Web-fragment condition that resolves the viewing user and asks the permission manager whether
 * that user holds the global account administrator permission. The permission manager's answer is
 * returned as is.
 */
package com.pridedor.accounts.permission;

import com.atlassian.jira.plugin.webfragment.conditions.AbstractWebCondition;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.user.ApplicationUser;
import com.pridedor.core.permission.api.TempoPermissionManager;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserAuthenticationContext;
import com.pridedor.platform.jira.user.JiraUserUtils;

/**
 * Displays menu item if user has the account administrator permission
 */
public class ManageAccountsCondition extends AbstractWebCondition {
	
	private final TempoPermissionManager tempoPermissionManager;
	private final UserAuthenticationContext authContext;

	public ManageAccountsCondition(TempoPermissionManager tempoPermissionManager,
                                   UserAuthenticationContext authContext) {
		this.tempoPermissionManager = tempoPermissionManager;
        this.authContext = authContext;
	}

	@Override
	public boolean shouldDisplay(ApplicationUser applicationUser, JiraHelper jiraHelper) {
        // When Jira passes no user, the authenticated user is used instead; if none is found, the
        // permission check receives a null user.
        TempoUser tempoUser = applicationUser == null ? authContext.findAuthenticatedUser().orNull()
                : JiraUserUtils.toTempoUser(applicationUser);
	    // The permission is named by a literal key string, so it must match the key the permission
	    // manager stores for account administrators.
	    return tempoPermissionManager.hasUserGlobalPermission("GLOBAL_TEMPO_ACCOUNT_ADMINISTRATOR", tempoUser);
	}
}
