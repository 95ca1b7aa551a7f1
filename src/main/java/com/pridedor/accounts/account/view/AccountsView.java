/*
 * Serves the accounts overview page. doExecute passes on the base action's result unchanged, since
 * a non-success result is returned as is and success stays success, and doDefault routes to it, so
 * both commands run the same base checks. The remaining getters read from their collaborators for
 * the page: report and configure links from the view helper, the page size from the search pager
 * filter and the on-demand flag from the feature manager.
 */
package com.pridedor.accounts.account.view;

import com.atlassian.jira.config.FeatureManager;
import com.atlassian.jira.plugin.webfragment.model.SimpleLink;
import com.atlassian.jira.web.action.issue.SearchActionHelper;
import com.atlassian.webresource.api.assembler.PageBuilderService;
import com.pridedor.accounts.account.api.AccountService;
import com.pridedor.core.license.api.TempoCoreLicenseService;
import com.pridedor.core.permission.api.TempoAccessService;
import com.pridedor.core.permission.api.TempoPermissionManager;
import com.pridedor.platform.api.user.UserAuthenticationContext;

import java.util.List;

public class AccountsView extends AccountsWebActionSupport
{
    private final AccountsViewHelper accountsViewHelper;
    private final SearchActionHelper actionHelper;
    private final FeatureManager featureManager;

    public AccountsView(AccountService accountService,
            AccountsViewHelper accountsViewHelper,
            PageBuilderService pageBuilderService,
            SearchActionHelper actionHelper,
            TempoPermissionManager tempoPermissionManager,
            TempoCoreLicenseService tempoCoreLicenseService,
            FeatureManager featureManager,
            UserAuthenticationContext authenticationContext,
            TempoAccessService tempoAccessService)
    {
        super(tempoCoreLicenseService, tempoAccessService, tempoPermissionManager, accountService, authenticationContext);
        this.accountsViewHelper = accountsViewHelper;
        this.actionHelper = actionHelper;
        this.featureManager = featureManager;
        // Required once at construction, so the overview resources are requested for every command
        // and outcome.
        pageBuilderService.assembler().resources().requireContext("accounts.view");
    }

    @Override
    protected String doExecute() throws Exception
    {
        // check any required data
        String success = super.doExecute();
        if (!"success".equals(success))
        {
            return success;
        }

        return "success";
    }

    @Override
    public String doDefault() throws Exception
    {
        // Sends the default command through doExecute and its base checks.
        return doExecute();
    }

    public List<SimpleLink> getReportsLinks()
    {
        return accountsViewHelper.getAccountsReportsLinks();
    }

    public List<SimpleLink> getConfigureLinks()
    {
        return accountsViewHelper.getAccountsConfigureLinks();
    }

    public int getPageSize()
    {
        return actionHelper.getPagerFilter().getPageSize();
    }

    @Override
    public boolean isOverviewPage()
    {
        // Overrides the base flag to mark this action as the overview page.
        return true;
    }

    public boolean isInstanceOnDemand()
    {
        return featureManager.isOnDemand();
    }
}
