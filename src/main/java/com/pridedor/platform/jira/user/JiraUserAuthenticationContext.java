/*
 * Reports the signed-in user from the host's authentication context as a plug-in user; when nobody
 * is signed in, this is null or an absent Optional.
 */
package com.pridedor.platform.jira.user;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.google.common.base.Optional;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserAuthenticationContext;

/**
 * The signed-in user as the host's authentication context knows it.
 */
public class JiraUserAuthenticationContext implements UserAuthenticationContext {

    private final JiraAuthenticationContext jiraAuthenticationContext;

    public JiraUserAuthenticationContext(JiraAuthenticationContext jiraAuthenticationContext) {
        this.jiraAuthenticationContext = jiraAuthenticationContext;
    }

    @Override
    public TempoUser getAuthenticatedUser() {
        return JiraUserUtils.toTempoUser(jiraAuthenticationContext.getLoggedInUser());
    }

    @Override
    public Optional<TempoUser> findAuthenticatedUser() {
        // This is Guava's Optional, not java.util's; fromNullable turns the null from
        // getAuthenticatedUser into absent.
        return Optional.fromNullable(getAuthenticatedUser());
    }
}
