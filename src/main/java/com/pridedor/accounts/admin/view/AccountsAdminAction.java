/*
 * Base web action for the accounts admin pages. It blocks the default action for anyone without
 * the Jira administer permission. It also supplies the web section key that all these pages share,
 * while each subclass supplies its own item key and item name.
 */
package com.pridedor.accounts.admin.view;

import com.atlassian.jira.permission.GlobalPermissionKey;
import com.pridedor.accounts.account.api.AccountService;
import com.pridedor.accounts.account.view.AccountsWebActionSupport;
import com.pridedor.core.license.api.TempoCoreLicenseService;
import com.pridedor.core.permission.api.TempoAccessService;
import com.pridedor.core.permission.api.TempoPermissionManager;
import com.pridedor.platform.api.user.UserAuthenticationContext;

public abstract class AccountsAdminAction extends AccountsWebActionSupport {

    public AccountsAdminAction(TempoCoreLicenseService tempoCoreLicenseService,
                         TempoPermissionManager tempoPermissionManager, AccountService accountService,
                         UserAuthenticationContext authenticationContext, TempoAccessService tempoAccessService) {
        // Passes the same services on, reordered to match the parent's parameter order, with the
        // access service moved to second place.
        super(tempoCoreLicenseService, tempoAccessService, tempoPermissionManager, accountService, authenticationContext);
    }

    @Override
    public String doDefault() throws Exception {
        // The check runs before super.doDefault(), so a non-admin never reaches the parent's
        // default handling and gets the "permissionviolation" result name instead.
        if (!isJiraAdmin()) {
            return "permissionviolation";
        }
        return super.doDefault();
    }

    public String getWebItemSection() {
        return "tempo_accounts_admin_section";
    }

    public boolean isJiraAdmin() {
        // Asks the permission manager whether the logged-in user holds Jira's ADMINISTER global
        // permission, passing the permission's key string.
        return tempoPermissionManager.hasUserGlobalPermission(GlobalPermissionKey.ADMINISTER.getKey(), getLoggedInTempoUser());
    }

    public abstract String getWebItem();

    public abstract String getWebItemName();

}
