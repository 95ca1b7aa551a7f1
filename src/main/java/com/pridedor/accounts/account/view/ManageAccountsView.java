package com.pridedor.accounts.account.view;

import com.atlassian.jira.plugin.webfragment.model.SimpleLink;
import com.pridedor.accounts.account.api.AccountService;
import com.pridedor.core.license.api.TempoCoreLicenseService;
import com.pridedor.core.permission.api.TempoAccessService;
import com.pridedor.core.permission.api.TempoPermissionManager;
import com.pridedor.platform.api.user.UserAuthenticationContext;

import java.util.List;

/**
 * Abstract web action for view pages that are usable only by accounts managers. Contains configuration links for accounts
 * managers.
 */
public abstract class ManageAccountsView extends AccountsWebActionSupport
{
    private final AccountsViewHelper accountsViewHelper;

    public ManageAccountsView(
            final TempoPermissionManager tempoPermissionManager,
            final AccountsViewHelper accountsViewHelper,
            final TempoCoreLicenseService tempoCoreLicenseService,
            final AccountService accountService,
            final UserAuthenticationContext authenticationContext,
            final TempoAccessService tempoAccessService)
    {
        super(tempoCoreLicenseService, tempoAccessService, tempoPermissionManager, accountService, authenticationContext);
        this.accountsViewHelper = accountsViewHelper;
    }

    @Override
    public String doDefault() throws Exception
    {
        // If you add any other checks here DON'T forget to add them in doExecute()
        final String success = super.doDefault();
        // Any result other than INPUT from the base class, such as a license or permission
        // failure, is passed through unchanged. The manager check then runs only for users who
        // already passed the base checks.
        if (!INPUT.equals(success))
        {
            return success;
        }

        // Managers only: the global Tempo account administrator permission is required even after
        // the base access checks pass.
        if (!isAccountsManager())
        {
            return PERMISSION_VIOLATION_RESULT;
        }

        return INPUT;
    }

    @Override
    public String doExecute() throws Exception
    {
        // If you add any other checks here DON'T forget to add them in doDefault()
        final String success = super.doExecute();
        // This mirrors doDefault, but the base success result here is SUCCESS, not INPUT.
        if (!SUCCESS.equals(success))
        {
            return success;
        }

        // The same manager check is repeated so a direct submit cannot skip the check made by
        // doDefault.
        if (!isAccountsManager())
        {
            return PERMISSION_VIOLATION_RESULT;
        }

        return SUCCESS;
    }

    public List<SimpleLink> getConfigureLinks()
    {
        return this.accountsViewHelper.getAccountsConfigureLinks();
    }

    public abstract String getWebItemTitle();
}
