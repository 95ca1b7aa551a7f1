/*
 * Web-fragment condition that shows content only when the viewing user is the lead of the account
 * the history service reports as that user's most recent. The user comes from the ApplicationUser
 * that Jira passes in or, when that is null, from the authentication context.
 */
package com.pridedor.accounts.permission;

import com.atlassian.jira.plugin.webfragment.conditions.AbstractWebCondition;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.user.ApplicationUser;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.history.api.AccountHistoryService;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserAuthenticationContext;
import com.pridedor.platform.jira.user.JiraUserUtils;

/**
 * Display the contents only if the current user is the lead of their most recent account
 */
public class IsAccountLeadCondition extends AbstractWebCondition {

    private final AccountHistoryService accountHistoryService;
    private final UserAuthenticationContext authContext;

    public IsAccountLeadCondition(AccountHistoryService accountHistoryService, UserAuthenticationContext authContext) {
        this.accountHistoryService = accountHistoryService;
        this.authContext = authContext;
    }

    @Override
    public boolean shouldDisplay(ApplicationUser applicationUser, JiraHelper jiraHelper) {

        // With no ApplicationUser, the authenticated user is used instead; if none is found,
        // tempoUser is null.
        TempoUser tempoUser = applicationUser == null ? authContext.findAuthenticatedUser().orNull()
                : JiraUserUtils.toTempoUser(applicationUser);

        // The lookup runs before tempoUser is checked for null, so the history service can receive
        // a null user here.
        Account account = accountHistoryService.getMostRecentAccount(tempoUser);
        // Users are matched by key rather than by object identity; a null user or a null account
        // gives false.
        return tempoUser != null && account != null && tempoUser.getKey().equals(account.getTempoLead().getKey());
    }
}
