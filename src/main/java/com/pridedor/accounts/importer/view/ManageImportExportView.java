/*
 * Admin page action for importing and exporting accounts. It reuses the ManageAccountsView setup
 * and adds the page's web resources, its web item key and title, and a count of open accounts.
 */
package com.pridedor.accounts.importer.view;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.webresource.api.assembler.PageBuilderService;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.account.impl.AccountServiceImpl;
import com.pridedor.accounts.account.view.AccountsViewHelper;
import com.pridedor.accounts.account.view.ManageAccountsView;
import com.pridedor.core.license.api.TempoCoreLicenseService;
import com.pridedor.core.permission.api.TempoAccessService;
import com.pridedor.core.permission.api.TempoPermissionManager;
import com.pridedor.platform.api.user.UserAuthenticationContext;

import java.util.Collection;

public class ManageImportExportView extends ManageAccountsView {

    public ManageImportExportView(AccountServiceImpl accountService, PageBuilderService pageBuilderService, TempoPermissionManager tempoPermissionManager, AccountsViewHelper accountsViewHelper, TempoCoreLicenseService tempoCoreLicenseService, UserAuthenticationContext authenticationContext, TempoAccessService tempoAccessService) {
        super(tempoPermissionManager, accountsViewHelper, tempoCoreLicenseService, accountService, authenticationContext, tempoAccessService);
        // The resource context is required in the constructor, so every page rendered through this
        // action includes those resources.
        pageBuilderService.assembler().resources().requireContext("manage.accounts.import.export");
    }

    @Override
    public String getWebItemTitle() {
        // This returns an i18n key, not the displayed text.
        return "tempo-accounts.admin.import.export.header";
    }

    public String getWebItem() {
        return "tempo_accounts_manage_import_export";
    }

    public int getNumberOfOpenAccounts() {
        // accountService is inherited from ManageAccountsView.
        ServiceOutcome<Collection<Account>> accountsByStatus = accountService.getAccountsByStatus(Account.Status.OPEN);
        if (accountsByStatus.isValid()) {
            return accountsByStatus.getReturnedValue().size();
        }
        // An invalid outcome also yields 0, so a failed lookup and no open accounts look the same
        // to the page.
        return 0;
    }
}
