/*
 * Web-fragment condition that resolves the viewing user and shows the item only when the
 * permission manager grants that user the global rate administrator permission.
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
 * Displays menu item if user has the rate administrator permission
 */
public class ManageRatesCondition extends AbstractWebCondition {

	private final TempoPermissionManager tempoPermissionManager;
	private final UserAuthenticationContext authenticationContext;

	public ManageRatesCondition(TempoPermissionManager tempoPermissionManager,
                                UserAuthenticationContext authenticationContext) {
		this.tempoPermissionManager = tempoPermissionManager;
		this.authenticationContext = authenticationContext;

	}

	@Override
	public boolean shouldDisplay(ApplicationUser applicationUser, JiraHelper jiraHelper) {
        // A null ApplicationUser falls back to the authenticated user; when that lookup also finds
        // nobody, tempoUser stays null.
        TempoUser tempoUser = applicationUser == null ? authenticationContext.findAuthenticatedUser().orNull()
                : JiraUserUtils.toTempoUser(applicationUser);
        // The permission is looked up by its literal key string, so renaming that key elsewhere
        // would make this always fail.
        return tempoPermissionManager.hasUserGlobalPermission("GLOBAL_TEMPO_RATE_ADMINISTRATOR", tempoUser);
	}
}
