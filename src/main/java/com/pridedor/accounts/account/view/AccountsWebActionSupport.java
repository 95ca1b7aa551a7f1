/*
 * Base class for the accounts web actions. Both the input path (doDefault) and the execute path
 * first require a logged-in user with access to some Tempo product, then a valid license. No user
 * or no access yields PERMISSION_VIOLATION_RESULT, no valid license yields "invalidlicense", and
 * only when both checks pass does the inherited action run. Subclasses call super first and add
 * their own checks only when it returns its normal result. The logged-in user is looked up again
 * on every call, and the public getters give page templates permission and product-access flags.
 */
package com.pridedor.accounts.account.view;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.web.action.JiraWebActionSupport;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.account.api.AccountService;
import com.pridedor.accounts.buildinfo.BuildInfo;
import com.pridedor.core.license.api.TempoCoreLicenseService;
import com.pridedor.core.permission.api.TempoAccessService;
import com.pridedor.core.permission.api.TempoPermissionManager;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserAuthenticationContext;

public abstract class AccountsWebActionSupport extends JiraWebActionSupport
{
    private final TempoCoreLicenseService tempoCoreLicenseService;
    private final TempoAccessService tempoAccessService;
    protected final TempoPermissionManager tempoPermissionManager;
    protected final AccountService accountService;
    protected final UserAuthenticationContext authenticationContext;

    protected static final String OVERVIEW = "overview";
    protected static final String SUMMARY = "summary";
    protected static final String CONFIGURATION = "configuration";

    // Result returned when no Tempo product has a valid license
    private static final String INVALID_LICENSE = "invalidlicense";

    public AccountsWebActionSupport(
            final TempoCoreLicenseService tempoCoreLicenseService,
            final TempoAccessService tempoAccessService,
            final TempoPermissionManager tempoPermissionManager,
            final AccountService accountService,
            final UserAuthenticationContext authenticationContext)
    {
        this.tempoCoreLicenseService = tempoCoreLicenseService;
        this.tempoAccessService = tempoAccessService;
        this.tempoPermissionManager = tempoPermissionManager;
        this.accountService = accountService;
        this.authenticationContext = authenticationContext;
    }

    public boolean isAccountsManager()
    {
        // True only for a user holding the global account administrator permission.
        return tempoPermissionManager.hasUserGlobalPermission("GLOBAL_TEMPO_ACCOUNT_ADMINISTRATOR", getLoggedInTempoUser());
    }

    public boolean isUserAccountLead()
    {
        // An invalid service outcome counts as "not a lead" rather than as an error.
        final ServiceOutcome<Boolean> isUserAccountLead = accountService.isUserAccountLead(getLoggedInTempoUser());
        if (isUserAccountLead.isValid())
        {
            return isUserAccountLead.getReturnedValue();
        }
        return false;
    }

    public String getLoggedInUserKey()
    {
        // Throws a NullPointerException when nobody is logged in, because getLoggedInTempoUser
        // then returns null.
        return getLoggedInTempoUser().getKey();
    }
    
    public boolean isOverviewPage()
    {
        return false;
    }

    public boolean isAccountLead(Account account)
    {
        // Matches the account's lead to the current user by key. A null account or null lead gives
        // false, but a missing user throws.
        return account != null && account.getTempoLead() != null && account.getTempoLead().getKey().equals(getLoggedInTempoUser().getKey());
    }

    public String getAccountsVersion()
    {
        return BuildInfo.getPluginVersion();
    }

    /**
     * The user and access check runs before the license check, so a visitor with no user gets the
     * permission violation, not the license result.
     */
    @Override
    public String doDefault() throws Exception
    {
        if (getLoggedInTempoUser() != null && tempoAccessService.hasAnyTempoProductAccess())
        {
            if (!tempoCoreLicenseService.hasAnyTempoProductValidLicense())
            {
                return INVALID_LICENSE;
            }
            return super.doDefault();
        }
        else
        {
            return PERMISSION_VIOLATION_RESULT;
        }
    }

    /**
     * Applies the same checks in the same order as doDefault. Keep the two methods in step.
     */
    @Override
    protected String doExecute() throws Exception
    {
        if (getLoggedInTempoUser() != null && tempoAccessService.hasAnyTempoProductAccess())
        {
            if (!tempoCoreLicenseService.hasAnyTempoProductValidLicense())
            {
                return INVALID_LICENSE;
            }
            return super.doExecute();
        }
        else
        {
            return PERMISSION_VIOLATION_RESULT;
        }
    }

    protected TempoUser getLoggedInTempoUser()
    {
        // Returns null when no user is authenticated, so callers must handle null.
        return authenticationContext.findAuthenticatedUser().orNull();
    }

    public TempoHelper getTempoHelper()
    {
        // Returns a new stateless helper on each call, which gives templates the help-text prefix.
        return new TempoHelper();
    }

    public static class TempoHelper
    {
        public String getHelpTextPrefix()
        {
            return BuildInfo.getHelpTextPrefix();
        }
    }

    /**
     * Per-product access flags, which subclasses also use as page guards.
     */
    public boolean isTimesheetsAccess(){
        return tempoAccessService.hasTimesheetsAccess();
    }

    public boolean isPlannerAccess(){
        return tempoAccessService.hasPlannerAccess();
    }

    public boolean isBudgetsAccess(){
        return tempoAccessService.hasBudgetsAccess();
    }


}
