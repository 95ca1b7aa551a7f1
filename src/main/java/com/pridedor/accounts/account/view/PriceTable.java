/*
 * Web action for an account's price table page, open only to account administrators who have
 * Timesheets or Budgets access. doExecute runs the inherited user, access and license checks, then
 * these two checks. Only after all of them pass does it ask the page builder for the header and
 * price-table web resources. The account is looked up by id or, if no id is set, by key, and the
 * result is cached once a lookup succeeds.
 */
package com.pridedor.accounts.account.view;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.webresource.api.assembler.PageBuilderService;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.account.api.AccountService;
import com.pridedor.core.license.api.TempoCoreLicenseService;
import com.pridedor.core.permission.api.TempoAccessService;
import com.pridedor.core.permission.api.TempoPermissionManager;
import com.pridedor.platform.api.user.UserAuthenticationContext;

public class PriceTable extends AccountsWebActionSupport
{
    private final PageBuilderService pageBuilderService;

    /**
     * Both stay null until setId or setKey is called. The id takes precedence in getAccount.
     */
    private Integer id = null;
    private String key = null;
    private Account account;

    public PriceTable(
            final AccountService accountService,
            final PageBuilderService pageBuilderService,
            final TempoCoreLicenseService tempoCoreLicenseService, 
            final TempoPermissionManager tempoPermissionManager,
            final UserAuthenticationContext authenticationContext, 
            final TempoAccessService tempoAccessService)
    {
        super(tempoCoreLicenseService, tempoAccessService, tempoPermissionManager, accountService, authenticationContext);
        this.pageBuilderService = pageBuilderService;
    }

    @Override
    protected String doExecute() throws Exception
    {
        // Any result other than SUCCESS from the inherited checks is returned unchanged.
        final String result = super.doExecute();
        if (!SUCCESS.equals(result))
        {
            return result;
        }

        if (!(isTimesheetsAccess() || isBudgetsAccess()))
        {
            return PERMISSION_VIOLATION_RESULT;
        }

        // Performs the same test as isAccountsManager.
        if (!tempoPermissionManager.hasUserGlobalPermission("GLOBAL_TEMPO_ACCOUNT_ADMINISTRATOR", getLoggedInTempoUser()))
        {
            return PERMISSION_VIOLATION_RESULT;
        }

        // Web resources are required only after every check passes, so a refused request adds none
        // to the page.
        pageBuilderService.assembler().resources().requireWebResource("com.pridedor.tempo-accounts:tempo-accounts-header");
        pageBuilderService.assembler().resources().requireWebResource("com.pridedor.tempo-accounts:account-price-table-resource");

        return SUCCESS;
    }

    public Account getAccount()
    {
        // The account field is the cache. A null result is never cached, so the lookup runs again
        // on the next call.
        if (account != null)
        {
            return account;
        }

        ServiceOutcome<Account> result = null;
        // When both id and key are set, only the id is used.
        if (getId() != null)
        {
            result = accountService.getAccountById(getId());
        }
        else if (getKey() != null)
        {
            result = accountService.getAccountByKey(getKey());
        }

        // With neither id nor key there is nothing to look up. With an invalid outcome the field
        // keeps its null value, so both cases return null.
        if (result == null)
        {
            account = null;
        }
        else if (result.isValid())
        {
            account = result.getReturnedValue();
        }

        return account;
    }

    public Integer getId()
    {
        return id;
    }

    public void setId(final Integer id)
    {
        this.id = id;
    }

    public String getKey()
    {
        return key;
    }

    public void setKey(final String key)
    {
        this.key = key;
    }

}
