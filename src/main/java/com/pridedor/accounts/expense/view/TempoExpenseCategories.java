/*
 * Web action behind the expense-category management page. It first runs the base accounts action,
 * then requires timesheets or budgets access plus the accounts-manager role, and only then asks
 * the page builder for the page's web resources.
 */
package com.pridedor.accounts.expense.view;

import com.atlassian.webresource.api.assembler.PageBuilderService;
import com.pridedor.accounts.account.api.AccountService;
import com.pridedor.accounts.account.view.AccountsWebActionSupport;
import com.pridedor.core.license.api.TempoCoreLicenseService;
import com.pridedor.core.permission.api.TempoAccessService;
import com.pridedor.core.permission.api.TempoPermissionManager;
import com.pridedor.platform.api.user.UserAuthenticationContext;

public class TempoExpenseCategories extends AccountsWebActionSupport
{
    private PageBuilderService pageBuilderService;

    public TempoExpenseCategories(TempoCoreLicenseService tempoCoreLicenseService,
                                  TempoAccessService tempoAccessService,
                                  TempoPermissionManager tempoPermissionManager,
                                  AccountService accountService,
                                  UserAuthenticationContext authenticationContext,
                                  PageBuilderService pageBuilderService)
    {

        super(tempoCoreLicenseService, tempoAccessService, tempoPermissionManager, accountService, authenticationContext);
        this.pageBuilderService = pageBuilderService;
    }

    @Override
    protected String doExecute() throws Exception
    {
        String result = super.doExecute();
        // Any non-success outcome from the base action is returned as it is, so that result view
        // wins over the permission checks below.
        if (!SUCCESS.equals(result))
        {
            return result;
        }
        // Either timesheets or budgets access is enough to pass; the user is refused here only
        // when both are missing.
        if (!this.isTimesheetsAccess() && !this.isBudgetsAccess())
        {
            return "permissionviolation";
        }
        // Access alone is not sufficient, because the user must also be an accounts manager.
        if (!this.isAccountsManager())
        {
            return "permissionviolation";
        }

        // Pulls in the web resources bound to this context; this is reached only after every check
        // has passed.
        pageBuilderService.assembler().resources().requireContext("manage.expense.categories");

        return "success";
    }
}
