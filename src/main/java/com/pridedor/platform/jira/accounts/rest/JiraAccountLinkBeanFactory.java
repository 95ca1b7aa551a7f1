/*
 * Builds account link beans for REST output, handing each bean the project repository, the
 * permission manager and the user who is authenticated at call time. The user is read on every
 * call instead of being stored, so a single factory instance can serve whoever makes the current
 * request.
 */
package com.pridedor.platform.jira.accounts.rest;

import com.pridedor.accounts.account.rest.AccountLinkBeanFactory;
import com.pridedor.accounts.link.api.AccountLink;
import com.pridedor.accounts.link.rest.AccountLinkBean;
import com.pridedor.core.permission.api.TempoPermissionManager;
import com.pridedor.platform.api.project.ProjectRepository;
import com.pridedor.platform.api.user.UserAuthenticationContext;

public class JiraAccountLinkBeanFactory implements AccountLinkBeanFactory {

    private final UserAuthenticationContext authContext;

    private final TempoPermissionManager tempoPermissionManager;

    private final ProjectRepository projectRepository;

    public JiraAccountLinkBeanFactory(UserAuthenticationContext authContext,
                                      TempoPermissionManager tempoPermissionManager, ProjectRepository projectRepository) {
        this.authContext = authContext;
        this.tempoPermissionManager = tempoPermissionManager;
        this.projectRepository = projectRepository;
    }

    public AccountLinkBean getAccountLinkBean(AccountLink link) {
        return new AccountLinkBean(link, projectRepository,  tempoPermissionManager, authContext.getAuthenticatedUser());
    }

}
