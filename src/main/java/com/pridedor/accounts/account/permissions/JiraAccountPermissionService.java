package com.pridedor.accounts.account.permissions;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.permission.api.AccountsAccessManager;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.jira.user.JiraUserUtils;

import org.apache.log4j.Logger;

/**
 * Jira-backed implementation: every check runs against the user currently held by the
 * authentication context.
 */
public class JiraAccountPermissionService implements AccountPermissionService
{
    private final Logger log = Logger.getLogger(getClass());
    private final JiraAuthenticationContext authContext;
    private final ProjectManager projectManager;
    private final PermissionManager permissionManager;
    private final AccountsAccessManager accountsAccessManager;

    public JiraAccountPermissionService(
            JiraAuthenticationContext authContext,
            ProjectManager projectManager,
            PermissionManager permissionManager,
            AccountsAccessManager accountsAccessManager)
    {
        this.authContext = authContext;
        this.projectManager = projectManager;
        this.permissionManager = permissionManager;
        this.accountsAccessManager = accountsAccessManager;
    }

    @Override
    public ErrorCollection currentUserHasBrowsePermission(long projectId)
    {
        ErrorCollection errorCollection = new SimpleErrorCollection();

        // A missing project is reported as an error rather than thrown, and the permission check
        // below is skipped because it needs a project.
        Project project = projectManager.getProjectObj(projectId);
        if (project == null)
        {
            errorCollection.addError("project", authContext.getI18nHelper().getText("tempo-accounts.error.project.notfound"));
            return errorCollection;
        }

        // check if user has BROWSE permission (legacy permission id 10) in the project, otherwise add it to the error list
        if (!permissionManager.hasPermission(10, project, authContext.getUser()))
        {
            errorCollection.addError("project", authContext.getI18nHelper().getText("tempo-accounts.error.permission.noBrowseProjectPermission"));
            return errorCollection;
        }

        // Empty collection means the user may browse the project.
        return errorCollection;
    }

    /**
     * Checks if the user has browse Account permission.
     *
     * @param account a Tempo account instance
     *
     * @return true if the user has browse account permission, otherwise false.
     */
    @Override
    public boolean hasBrowseAccountPermission(Account account)
    {
        return accountsAccessManager.hasBrowseAccountPermission(authContext.getUser(), account);
    }

    /**
     * Checks if the user can config accounts.
     *
     * @return true if the user can config accounts, otherwise false.
     */
    @Override
    public boolean hasManageAccountPermission()
    {
        return accountsAccessManager.hasManageAccountsPermission(authContext.getUser());
    }

    /**
     * Checks and retrieves a list of errors if there are any if the current user has permission to add, modify and edit accounts
     *
     * @param account the account
     *
     * @return an ErrorCollection with the errors found
     */
    @Override
    public ErrorCollection checkManageAccountPermission(Account account)
    {
        ErrorCollection errors = new SimpleErrorCollection();
        // A null account fails the same as a user without permission on it; an anonymous user is
        // passed on as a null TempoUser.
        if (account == null || !accountsAccessManager.hasManageAccountPermission(getCurrentTempoUser(), account))
        {
            // The empty key marks this as a general error, not tied to a form field.
            errors.addError("", authContext.getText("tempo-accounts.error.permission.noManageAccountsPermission"));
        }

        return errors;
    }

    /**
     * Checks and retrieves a list of errors if there are any if the current user has permission to add, modify and edit
     * any account.
     *
     * @return an ErrorCollection with the errors found
     */
    @Override
    public ErrorCollection checkManageAccountsPermission()
    {
        ErrorCollection errors = new SimpleErrorCollection();
        // Unlike the per-account check, this asks about managing accounts in general, so no
        // account is needed.
        if (!hasManageAccountPermission())
        {
            errors.addError("", authContext.getText("tempo-accounts.error.permission.noManageAccountsPermission"));
        }

        return errors;
    }

    /**
     * Null when nobody is logged in, so the access manager sees an anonymous caller.
     */
    private TempoUser getCurrentTempoUser()
    {
        ApplicationUser user = authContext.getUser();
        return user == null ? null : JiraUserUtils.toTempoUser(user);
    }
}
