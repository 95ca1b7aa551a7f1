/*
 * Checks account permissions and field values, reporting problems as Jira error collections, and
 * narrows account lists to those the current user may browse. Every check reads the current user
 * from the authentication context at call time, so results depend on who is logged in. Permission
 * failures carry a FORBIDDEN reason, while field validation errors carry none. Filtering picks one
 * of two AccountFilter implementations per call: global account administrators see everything, and
 * everyone else goes through a per-account browse test. Deletion checks are handed on to the
 * injected AccountValidationDeleteCheck.
 */
package com.pridedor.accounts.account.impl;

import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.account.api.AccountValidationDeleteCheck;
import com.pridedor.accounts.link.api.AccountLink;
import com.pridedor.accounts.permission.api.AccountsAccessManager;
import com.pridedor.core.permission.api.TempoPermissionManager;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.project.ProjectRepository;
import com.pridedor.platform.api.project.TempoProject;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserAuthenticationContext;

import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AccountValidationService
{

    /**
     * Regex for one allowed key character; validateAccount removes every match and treats what is
     * left as illegal.
     */
    private static final String ALLOWED_KEY_CHARS = "[a-zA-Z0-9_.-]";
    private final AccountsAccessManager accountsAccessManager;
    private final TempoPermissionManager tempoPermissionManager;
    private final UserAuthenticationContext authContext;
    private final I18nResources i18nResources;
    private final AccountValidationDeleteCheck accountValidationDeleteCheck;
    private final ProjectRepository projectRepository;

    @Autowired
    public AccountValidationService( AccountsAccessManager accountsAccessManager,
                                     TempoPermissionManager tempoPermissionManager,
                                     UserAuthenticationContext authContext,
                                     final I18nResources i18nResources,
                                     final AccountValidationDeleteCheck accountValidationDeleteCheck,
                                     ProjectRepository projectRepository )
    {
        this.accountsAccessManager = accountsAccessManager;
        this.tempoPermissionManager = tempoPermissionManager;
        this.authContext = authContext;
        this.i18nResources = i18nResources;
        this.accountValidationDeleteCheck = accountValidationDeleteCheck;
        this.projectRepository = projectRepository;
    }

    /**
     * The filter is chosen anew on every call, so a change to the user's permissions takes effect
     * on the next call.
     */
    public Collection<Account> filterByBrowseCondition( @Nonnull Collection<Account> unfilteredAccounts )
    {
        AccountFilter filter = getFilter();
        return filter.filter( unfilteredAccounts );
    }

    private AccountFilter getFilter()
    {
        if (tempoPermissionManager.hasUserGlobalPermission( "GLOBAL_TEMPO_ACCOUNT_ADMINISTRATOR", authContext.getAuthenticatedUser() ))
        {
            return new AccountGlobalAdminFilter();
        }
        else
        {
            // The project list is fetched once here and reused for every account the filter
            // checks.
            return new AccountBrowsePermissionsFilter( projectRepository.getProjects().get(), accountsAccessManager, authContext.getAuthenticatedUser() );
        }
    }

    public ErrorCollection validateManageAccountsPermission()
    {
        return validatePermission( tempoPermissionManager.hasUserGlobalPermission( "GLOBAL_TEMPO_ACCOUNT_ADMINISTRATOR", authContext.getAuthenticatedUser() ),
                                   "tempo-accounts.error.permission.noManageAccountsPermission" );
    }

    public ErrorCollection validateBrowseAccountPermission( final Account account )
    {
        return validatePermission( accountsAccessManager.hasBrowseAccountPermission( authContext.getAuthenticatedUser(), account ),
                                   "tempo-accounts.error.permission.noBrowseAccountPermission" );
    }

    /**
     * Validate if the user has the required permission; a missing permission is reported with a FORBIDDEN reason.
     */
    private ErrorCollection validatePermission( final boolean hasPermission, final String errorKey )
    {
        // An empty collection means the permission is present.
        ErrorCollection errors = new SimpleErrorCollection();
        if ( ! hasPermission )
        {
            errors.addError( "key", i18nResources.getText( errorKey ), ErrorCollection.Reason.FORBIDDEN );
        }
        return errors;
    }


    public ErrorCollection validateAccount( final Account account )
    {
        ErrorCollection errors = new SimpleErrorCollection();

        // A null account yields a single error and returns early, since every later check reads
        // from the account.
        if ( account == null )
        {
            errors.addError( "account", i18nResources.getText( "tempo-accounts.error.account.invalid" ) );
            return errors;
        }

        // From here on the checks do not stop at the first failure, so one call can report errors
        // for key, name, lead, status and budget together.
        if (StringUtils.isBlank(account.getKey()))
        {
            errors.addError("key", i18nResources.getText("tempo-accounts.error.account.key.blank"));
        }
        else
        {
            // Deleting every allowed character leaves only the offending ones, e.g. key "AB-1 x!"
            // leaves " !", and both the key and that remainder go into the message.
            String illegalKeyChars = account.getKey().replaceAll( ALLOWED_KEY_CHARS, "" );
            if ( StringUtils.isNotEmpty( illegalKeyChars ) )
            {
                errors.addError( "key", i18nResources.getText( "tempo-accounts.error.account.key.wrong.format", account.getKey(), illegalKeyChars ) );
            }
        }

        if (StringUtils.isBlank(account.getName()))
        {
            errors.addError("name", i18nResources.getText("tempo-accounts.error.account.name.blank"));
        }

        if (account.getTempoLead() == null)
        {
            errors.addError("lead", i18nResources.getText("tempo-accounts.error.account.lead.blank"));
        }

        if (account.getStatus() == null)
        {
            errors.addError("status", i18nResources.getText("tempo-accounts.error.account.status.invalid"));
        }

        // A missing budget is accepted and so is 0; only negative values are rejected.
        if (account.getMonthlyBudget() != null && account.getMonthlyBudget() < 0)
        {
            errors.addError("monthlybudget", i18nResources.getText("tempo-accounts.error.account.monthlybudget.invalid"));
        }

        return errors;
    }

    public ErrorCollection validateDeletionOf( final Account account )
    {
        // Throws NullPointerException with this message if no delete check was injected; otherwise
        // the check's own error collection is returned as it is.
        Preconditions.checkNotNull( accountValidationDeleteCheck, "CanDeleteAccountCheck has not been initialized (null)" );
        return accountValidationDeleteCheck.canDeleteAccount( account );
    }

    /**
     * Returns the very collection it was given, unfiltered.
     */
    public static class AccountGlobalAdminFilter implements AccountFilter
    {
        @Override
        public Collection<Account> filter( final Collection<Account> accounts )
        {
            return accounts;
        }
    }

    /**
     * Keeps an account when it is global, when the user may manage it, or when it has a project
     * link to one of the projects given at construction.
     */
    public static class AccountBrowsePermissionsFilter implements AccountFilter
    {
        private final List<TempoProject> projects;
        private final AccountsAccessManager accountsAccessManager;
        private final TempoUser currentUser;

        public AccountBrowsePermissionsFilter( final List<TempoProject> tempoProjects,
                                               final AccountsAccessManager accountsAccessManager,
                                               final TempoUser currentUser )
        {
            this.projects = tempoProjects;
            this.accountsAccessManager = accountsAccessManager;
            this.currentUser = currentUser;
        }

        @Override
        public Collection<Account> filter( final Collection<Account> accounts )
        {
            List<Account> filtered = Lists.newArrayList();
            for ( Account account : accounts )
            {
                if ( shouldInclude( account ) )
                {
                    filtered.add( account );
                }
            }
            return filtered;
        }

        private boolean shouldInclude( final Account account )
        {
            // Global and manageable accounts pass without looking at links; only the rest need a
            // link to one of the known projects.
            if ( ! account.isGlobal() && !accountsAccessManager.hasManageAccountPermission( currentUser, account ) )
            {
                return hasLinksToSomeProject( account.getLinks() );
            }
            return true;
        }

        /**
         * Null links mean no project link. Links of any scope type other than PROJECT are skipped,
         * and for each project link the known projects are scanned in turn, so the cost grows with
         * links times projects; the first id match ends the search.
         */
        private boolean hasLinksToSomeProject( final Collection<AccountLink> links )
        {
            if ( links == null )
            {
                return false;
            }

            for ( AccountLink link : links )
            {
                if (AccountLink.ScopeType.PROJECT.equals( link.getScopeType() ) )
                {
                    for ( TempoProject project : projects )
                    {
                        if ( project.getId() == link.getScope() )
                        {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }

    /**
     * Takes a collection and returns the accounts to keep; implementations may return the input
     * itself or a new list.
     */
    public interface AccountFilter
    {
        Collection<Account> filter( final Collection<Account> accounts );
    }
}
