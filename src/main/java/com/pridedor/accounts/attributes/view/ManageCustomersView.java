/*
 * Management page for customers, built on the accounts management view with its own resources,
 * title key and table id. After a successful execute it also counts the enabled customer
 * permission handler modules and exposes that count to the page.
 */
package com.pridedor.accounts.attributes.view;

import com.atlassian.plugin.PluginAccessor;
import com.atlassian.webresource.api.assembler.PageBuilderService;
import com.pridedor.accounts.account.api.AccountService;
import com.pridedor.accounts.account.view.AccountsViewHelper;
import com.pridedor.accounts.account.view.ManageAccountsView;
import com.pridedor.accounts.permission.impl.CustomerPermissionHandlerModuleDescriptor;
import com.pridedor.core.license.api.TempoCoreLicenseService;
import com.pridedor.core.permission.api.TempoAccessService;
import com.pridedor.core.permission.api.TempoPermissionManager;
import com.pridedor.platform.api.user.UserAuthenticationContext;

public class ManageCustomersView extends ManageAccountsView {

    /**
     * Stays 0 unless doExecute succeeds.
     */
    private int numberOfPermissions;
    private final PluginAccessor pluginAccessor;

    public ManageCustomersView(PageBuilderService pageBuilderService, TempoPermissionManager tempoPermissionManager, AccountsViewHelper accountsViewHelper, TempoCoreLicenseService tempoCoreLicenseService, AccountService accountService, PluginAccessor pluginAccessor, UserAuthenticationContext authenticationContext, TempoAccessService tempoAccessService) {
		super(tempoPermissionManager, accountsViewHelper, tempoCoreLicenseService, accountService, authenticationContext, tempoAccessService);
		this.pluginAccessor = pluginAccessor;
		// Requested at construction, as on the category page; the page builder is not stored.
		pageBuilderService.assembler().resources().requireContext("manage.account.customers");
	}

    @Override
    public String doExecute() throws Exception{
        String result = super.doExecute();
        if(SUCCESS.equals(result)) {
            // Counts only enabled CustomerPermissionHandlerModuleDescriptor modules; for example,
            // two enabled and one disabled module give 2.
            numberOfPermissions = pluginAccessor.getEnabledModuleDescriptorsByClass(CustomerPermissionHandlerModuleDescriptor.class).size();
        }
        return result;
    }

    public int getNumberOfPermissions()
    {
        return numberOfPermissions;
    }



    @Override
	public String getWebItemTitle() {
		return "tempo-accounts.account.customer.title";
	}

	/**
	 * Fixed element id for this page's attribute table.
	 */
	public String getAttributeTableId() {
		return "customer-table";
	}
}
