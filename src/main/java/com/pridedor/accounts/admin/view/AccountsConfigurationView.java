/*
 * Backs the accounts configuration admin page. It exposes the clear-account-on-move setting and
 * that setting's parameter name, the account custom field's name, and for each editable field
 * layout whether the account field is in it. Every getter calls the configuration, custom field or
 * field layout service again, and nothing is cached here. Creating the action also queues the
 * page's web resource on the page builder.
 */
package com.pridedor.accounts.admin.view;

import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.layout.field.EditableFieldLayout;
import com.atlassian.webresource.api.assembler.PageBuilderService;
import com.pridedor.accounts.account.api.AccountService;
import com.pridedor.accounts.configuration.AccountsConfigurationService;
import com.pridedor.accounts.customfield.api.AccountsCustomFieldService;
import com.pridedor.core.fields.api.TempoFieldLayoutManager;
import com.pridedor.core.license.api.TempoCoreLicenseService;
import com.pridedor.core.permission.api.TempoAccessService;
import com.pridedor.core.permission.api.TempoPermissionManager;
import com.pridedor.platform.api.user.UserAuthenticationContext;

import java.util.Map;

public class AccountsConfigurationView extends AccountsAdminAction {
    private final AccountsConfigurationService accountsConfigurationService;
    private final AccountsCustomFieldService accountsCustomFieldService;
    private final TempoFieldLayoutManager tempoFieldLayoutManager;

    public AccountsConfigurationView(AccountsConfigurationService accountsConfigurationService,
            PageBuilderService pageBuilderService, TempoCoreLicenseService tempoCoreLicenseService,
            TempoPermissionManager tempoPermissionManager, AccountService accountService,
            AccountsCustomFieldService accountsCustomFieldService, TempoFieldLayoutManager tempoFieldLayoutManager,
            UserAuthenticationContext authenticationContext, TempoAccessService tempoAccessService) {
        // The parent handles the admin check, so doDefault on this page rejects users who are not
        // Jira admins.
        super(tempoCoreLicenseService, tempoPermissionManager, accountService, authenticationContext, tempoAccessService);
        this.accountsConfigurationService = accountsConfigurationService;
        this.accountsCustomFieldService = accountsCustomFieldService;
        this.tempoFieldLayoutManager = tempoFieldLayoutManager;

        // This runs in the constructor, so every instance adds the configuration resource to the
        // page being built, even when doDefault later rejects a non-admin.
        pageBuilderService.assembler().resources().requireWebResource("com.pridedor.tempo-accounts:accounts-configuration");
    }

    @Override
    public String getWebItem() {
        return "tempo_accounts_configuration";
    }

    @Override
    public String getWebItemName() {
        return "tempo-accounts.admin.configuration.header";
    }

    public boolean isClearAccountOnMoveIssue() {
        return accountsConfigurationService.isClearAccountOnMoveIssue();
    }

    public String getParamNameClearAccountOnMoveIssue() {
        return "TempoAccounts.clearAccountOnMoveIssue";
    }

    /**
     * Each editable field layout maps to whether it holds the account custom field.
     */
    public Map<EditableFieldLayout, Boolean> getFieldLayouts() {
        // The account field is passed on as it is, so the layout manager may receive null when the
        // field lookup fails.
        return tempoFieldLayoutManager.getEditableFieldLayoutsMap(getAccountCustomField());
    }

    public String getAccountCustomFieldName() {
        final CustomField customField = getAccountCustomField();
        // Returns null to the page rather than throwing when no account custom field is found.
        return customField == null ? null : customField.getName();
    }

    /**
     * The outcome's get() gives null when the lookup fails, which the name null check handles.
     */
    private CustomField getAccountCustomField() {
        // Each call repeats the lookup, so a page that asks for both the name and the layouts
        // looks the field up twice.
        return accountsCustomFieldService.getAccountCustomField().get();
    }
}
