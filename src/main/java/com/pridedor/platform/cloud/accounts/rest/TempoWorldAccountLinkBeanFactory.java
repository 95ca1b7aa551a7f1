/*
 * Builds one account link bean per call from the link, the project repository, the permission
 * manager and the current user. The collaborators are injected once at construction.
 */
package com.pridedor.platform.cloud.accounts.rest;

import com.pridedor.accounts.account.rest.AccountLinkBeanFactory;
import com.pridedor.accounts.link.api.AccountLink;
import com.pridedor.accounts.link.rest.AccountLinkBean;
import com.pridedor.core.permission.api.TempoPermissionManager;
import com.pridedor.platform.api.project.ProjectRepository;
import com.pridedor.platform.api.user.UserAuthenticationContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TempoWorldAccountLinkBeanFactory implements AccountLinkBeanFactory
{
    private final UserAuthenticationContext userAuthenticationContext;
    private final ProjectRepository projectRepository;
    private final TempoPermissionManager tempoPermissionManager;

    @Autowired
    public TempoWorldAccountLinkBeanFactory(UserAuthenticationContext userAuthenticationContext, ProjectRepository projectRepository, TempoPermissionManager tempoPermissionManager)
    {
        this.userAuthenticationContext = userAuthenticationContext;
        this.projectRepository = projectRepository;
        this.tempoPermissionManager = tempoPermissionManager;
    }

    @Override
    public AccountLinkBean getAccountLinkBean(final AccountLink link)
    {
        // The user is read when the method is called rather than stored, so one factory gives each
        // bean whoever is authenticated at conversion time.
        return new AccountLinkBean(link, projectRepository, tempoPermissionManager, this.userAuthenticationContext.getAuthenticatedUser());
    }
}
