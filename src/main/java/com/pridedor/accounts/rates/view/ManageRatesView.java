/*
 * Web action that guards the rates management page. It runs the parent action first, then requires
 * timesheets or budgets access plus the rate administrator global permission. Only when all of
 * these hold does it load the tempo.manage.rates web resources. Any other outcome after a
 * successful parent run returns the permissionviolation result.
 */
package com.pridedor.accounts.rates.view;

import com.atlassian.jira.plugin.webfragment.SimpleLinkManager;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.web.ExecutingHttpRequest;
import com.atlassian.webresource.api.assembler.PageBuilderService;
import com.pridedor.accounts.account.api.AccountService;
import com.pridedor.accounts.account.view.AccountsWebActionSupport;
import com.pridedor.core.license.api.TempoCoreLicenseService;
import com.pridedor.core.permission.api.TempoAccessService;
import com.pridedor.core.permission.api.TempoPermissionManager;
import com.pridedor.platform.api.user.UserAuthenticationContext;

public class ManageRatesView
    extends AccountsWebActionSupport
{

    private final SimpleLinkManager linkManager;
    private final PageBuilderService pageBuilderService;

    public ManageRatesView(final TempoCoreLicenseService tempoCoreLicenseService,
                           final TempoPermissionManager tempoPermissionManager, final AccountService accountService,
                           final SimpleLinkManager linkManager, final PageBuilderService pageBuilderService,
                           final UserAuthenticationContext authenticationContext,
                           final TempoAccessService tempoAccessService)
    {
        super(tempoCoreLicenseService, tempoAccessService, tempoPermissionManager, accountService,
                authenticationContext);
        this.linkManager = linkManager;
        this.pageBuilderService = pageBuilderService;
    }

    @Override
    public String doExecute()
        throws Exception
    {
        // Any parent result other than success is returned unchanged, so failures from the base
        // action take precedence over the permission checks below.
        String executeResult = super.doExecute();
        if (!"success".equals(executeResult))
        {
            return executeResult;
        }
        if (isTimesheetsAccess() || isBudgetsAccess())
        {
            // A missing logged-in user fails here before isRatesManager runs, so the permission
            // lookup in this path never receives a null user.
            if (this.getLoggedInTempoUser() != null && isRatesManager())
            {
                // The resource context is required only on the allowed path, so a denied request
                // never adds the rates page resources to the response.
                this.pageBuilderService.assembler().resources().requireContext("tempo.manage.rates");
                return executeResult;
            } else
            {
                return "permissionviolation";
            }
        } else
        {
            return "permissionviolation";
        }
    }

    protected JiraHelper getJiraHelper()
    {
        return new JiraHelper(ExecutingHttpRequest.get());
    }

    public boolean isRatesManager()
    {
        // Asks tempoPermissionManager whether the logged-in user holds the rate administrator
        // global permission; doExecute uses this as the final gate.
        return tempoPermissionManager.hasUserGlobalPermission("GLOBAL_TEMPO_RATE_ADMINISTRATOR", getLoggedInTempoUser());
    }

    public boolean isAccountAdmin()
    {
        // Asks about the account administrator global permission for the logged-in user in the
        // same way as isRatesManager.
        return tempoPermissionManager.hasUserGlobalPermission("GLOBAL_TEMPO_ACCOUNT_ADMINISTRATOR", this.getLoggedInTempoUser());
    }
        
}
