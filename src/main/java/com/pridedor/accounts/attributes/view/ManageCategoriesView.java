/*
 * Management page for account categories that reuses the accounts management view and changes only
 * its resources, title key and table id.
 */
package com.pridedor.accounts.attributes.view;

import com.atlassian.webresource.api.assembler.PageBuilderService;
import com.pridedor.accounts.account.api.AccountService;
import com.pridedor.accounts.account.view.AccountsViewHelper;
import com.pridedor.accounts.account.view.ManageAccountsView;
import com.pridedor.core.license.api.TempoCoreLicenseService;
import com.pridedor.core.permission.api.TempoAccessService;
import com.pridedor.core.permission.api.TempoPermissionManager;
import com.pridedor.platform.api.user.UserAuthenticationContext;

public class ManageCategoriesView extends ManageAccountsView {
	
	public ManageCategoriesView(PageBuilderService pageBuilderService, TempoPermissionManager tempoPermissionManager, AccountsViewHelper accountsViewHelper, TempoCoreLicenseService tempoCoreLicenseService, AccountService accountService, UserAuthenticationContext authenticationContext, TempoAccessService tempoAccessService) {
		super(tempoPermissionManager, accountsViewHelper, tempoCoreLicenseService, accountService, authenticationContext, tempoAccessService);
		
		// The page builder is used only here, so the category page's web-resource context is
		// requested once, when the action is constructed, and the service is not kept.
		pageBuilderService.assembler().resources().requireContext("manage.account.categories");
	}
	
	@Override
	public String getWebItemTitle() {
		return "tempo-accounts.manage.categories";
	}

	/**
	 * Fixed element id for this page's attribute table.
	 */
	public String getAttributeTableId() {
		return "category-table";
	}
}
