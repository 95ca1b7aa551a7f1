/*
 * Decides whether a user may browse an account, browse one of its links, or manage an account,
 * using the account's own data, global and project permissions from TempoPermissionManager, and
 * project lookups from ProjectRepository. Browsing an account is tried in order: the account is
 * global, then the user may manage it (account lead or accounts administrator), then any of its
 * links is browsable. A link is browsable by an accounts administrator or, for a project-scoped
 * link, by anyone with browse-projects permission on that project. A null user, account or link
 * gives false rather than an exception.
 */
package com.pridedor.accounts.permission.impl;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.user.ApplicationUser;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.link.api.AccountLink;
import com.pridedor.accounts.permission.api.AccountsAccessManager;
import com.pridedor.core.permission.api.TempoPermissionManager;
import com.pridedor.platform.api.project.ProjectRepository;
import com.pridedor.platform.api.project.TempoProject;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.jira.user.JiraUserUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AccountsAccessManagerImpl implements AccountsAccessManager {

    private final TempoPermissionManager tempoPermissionManager;
    private final ProjectRepository projectRepository;

    @Autowired
    public AccountsAccessManagerImpl(TempoPermissionManager tempoPermissionManager, ProjectRepository projectRepository) {
        this.tempoPermissionManager = tempoPermissionManager;
        this.projectRepository = projectRepository;
    }


    @Override
    @Deprecated
    public boolean hasBrowseAccountPermission(final ApplicationUser user, Account account) {
        // The Jira user is converted and passed to the TempoUser overload, so both entry points
        // apply the same rules.
        return hasBrowseAccountPermission(JiraUserUtils.toTempoUser(user), account);
    }

    @Override
    public boolean hasBrowseAccountPermission(TempoUser user, Account account) {
        if (user == null || account == null) {
            return false;
        }
        // Global accounts return before any permission lookup, and the manage check already covers
        // administrators, so the link loop only runs for other users.
        if (account.isGlobal() || hasManageAccountPermission(user, account)) {
            return true;
        }
        // One browsable link is enough; an account that is not global, not managed by the user and
        // has no links yields false.
        for (AccountLink accountLink : account.getLinks()) {
            if (hasBrowseLinkPermission(user, accountLink)) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public boolean hasBrowseLinkPermission(TempoUser user, AccountLink link) {
        if (user == null || link == null) {
            return false;
        }
        if (tempoPermissionManager.hasUserGlobalPermission(TEMPO_ACCOUNTS_ADMINISTRATOR_PERMISSION, user)) {
            return true;
        } else if (AccountLink.ScopeType.PROJECT.equals(link.getScopeType())) {
            ServiceOutcome<TempoProject> project = projectRepository.getProject(link.getScope());
            // A null or invalid outcome counts as no access, and project.get() is only reached
            // once the outcome is known to be valid.
            if (project != null && project.isValid()
                    && tempoPermissionManager.hasUserProjectPermission(ProjectPermissions.BROWSE_PROJECTS.permissionKey(), project.get(), user)) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public boolean hasManageAccountPermission(TempoUser user, Account account) {
        if (user == null || account == null) {
            return false;
        }
        // Leads are matched by user key rather than by object identity; an account with no lead
        // skips this test and relies on the administrator permission.
        boolean isAccountLead = (account.getTempoLead() != null) && (user.getKey().equals(account.getTempoLead().getKey()));
        return isAccountLead || tempoPermissionManager.hasUserGlobalPermission(TEMPO_ACCOUNTS_ADMINISTRATOR_PERMISSION, user);
    }
}
