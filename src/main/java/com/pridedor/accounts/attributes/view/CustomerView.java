/*
 * Web action that shows one customer's page, chosen by the id request parameter. doExecute loads
 * the customer lazily through getCustomer and fills in a missing section or tab from the helper's
 * link lists. It then asks the page builder for the matching web-resource contexts and records the
 * visit in the customer history service. The page's panel comes from getPanelSectionHtml, which
 * passes the section, tab, customer, open accounts grouped by category and the user-picker check
 * to CustomerViewHelper.
 */
package com.pridedor.accounts.attributes.view;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.plugin.webfragment.model.SimpleLink;
import com.atlassian.webresource.api.assembler.PageBuilderService;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.account.api.AccountService;
import com.pridedor.accounts.account.view.AccountsWebActionSupport;
import com.pridedor.accounts.attributes.api.Category;
import com.pridedor.accounts.attributes.api.Customer;
import com.pridedor.accounts.attributes.api.CustomerService;
import com.pridedor.accounts.history.api.CustomerHistoryService;
import com.pridedor.core.license.api.TempoCoreLicenseService;
import com.pridedor.core.permission.api.TempoAccessService;
import com.pridedor.core.permission.api.TempoPermissionManager;
import com.pridedor.platform.api.user.UserAuthenticationContext;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class CustomerView extends AccountsWebActionSupport {

	private final CustomerService customerService;
	private final CustomerViewHelper customerViewHelper;
	private final PageBuilderService pageBuilderService;
	private final CustomerHistoryService customerHistoryService;

	/**
	 * Request state set through the setters below; doExecute may overwrite section and tab with
	 * defaults.
	 */
	private Integer id;
	private String tab;
	private String section;
	
	/**
	 * Cached result of the lookup in getCustomer; stays null when id is null or the lookup fails.
	 */
	private Customer customer;
	
	public CustomerView(TempoCoreLicenseService tempoCoreLicenseService, TempoPermissionManager tempoPermissionManager,
			AccountService accountService, CustomerService customerService,  CustomerViewHelper customerViewHelper, PageBuilderService pageBuilderService, CustomerHistoryService customerHistoryService, UserAuthenticationContext authenticationContext, TempoAccessService tempoAccessService) {
		super(tempoCoreLicenseService, tempoAccessService, tempoPermissionManager, accountService, authenticationContext);

		this.customerService = customerService;
		this.customerViewHelper = customerViewHelper;
		this.pageBuilderService = pageBuilderService;
		this.customerHistoryService = customerHistoryService;
	}

    @Override
    protected String doExecute() throws Exception {
    	// Checked before the parent's execute, so a missing or unknown customer returns "none"
    	// without running it.
    	if (getCustomer() == null){
    		return "none";
    	}

        String executeResult = super.doExecute();
        if (! SUCCESS.equals(executeResult)) {
            return executeResult;
        }

        // A user who is not an accounts manager and asks for the configuration section is sent to
        // the overview section's summary tab instead.
        if("configuration".equals(section) && !isAccountsManager()){
        	section = "overview";
        	tab = "summary";
        }
        // Section is defaulted before tab because getCustomerTabs depends on the current section;
        // with no links the value becomes an empty string.
        if(StringUtils.isBlank(section)) {
            Iterator<SimpleLink> it = getCustomerSections().iterator();
            section = it.hasNext() ? it.next().getTitle() : "";
        }
        if(StringUtils.isBlank(tab)) {
            Iterator<SimpleLink> it = getCustomerTabs().iterator();
            tab = it.hasNext() ? it.next().getTitle() : "";
        }

        // The general context is always required and a more specific one is added: section
        // overview with tab summary gives tempo.customers.view.overview.summary, and a blank
        // section with tab summary gives tempo.customers.view.summary.
        pageBuilderService.assembler().resources().requireContext("tempo.customers.view");
        if(StringUtils.isNotBlank(section) && StringUtils.isNotBlank(tab)){
        	pageBuilderService.assembler().resources().requireContext("tempo.customers.view." + section + "." + tab);
        } else if(StringUtils.isNotBlank(tab)) {
        	pageBuilderService.assembler().resources().requireContext("tempo.customers.view." + tab);
		}
        
        // Reached only after a customer was found and the parent execute succeeded.
        customerHistoryService.storeCustomer(getLoggedInUser(), getCustomer());
        
        return SUCCESS;
    }

    public String getPanelSectionHtml(){
        return customerViewHelper.getCustomerPanel(section, tab, getCustomer(), getCategoryAccountsMap(), currentUserCanBrowseUsers());
    }

    public List<SimpleLink> getCustomerTabs(){
        return customerViewHelper.getCustomerTabs(section, getCustomer());
    }
    
    public List<SimpleLink> getCustomerSections(){
        return customerViewHelper.getCustomerSections("tempo.customer.manager", getCustomer());
    }

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * A failed lookup leaves customer null, so each later call repeats the service lookup.
	 */
	public Customer getCustomer() {
		if (customer == null && getId() != null){
			ServiceOutcome<Customer> customerOutcome = customerService.getAttributeById(getId());
			if (customerOutcome.isValid())
				customer = customerOutcome.getReturnedValue();
		}
		return customer;
	}

	public String getTab() {
		return tab;
	}

	public void setTab(String tab) {
		this.tab = tab;
	}

	public String getSection() {
		return section;
	}

	public void setSection(String section) {
		this.section = section;
	}

    /**
     * Rebuilt on each call from OPEN accounts only, with categories in order of first appearance.
     * Each category's accounts sit in a hash set, so equal accounts collapse and their order is
     * lost. A missing customer or an invalid outcome gives an empty map.
     */
    public Map<Category, Collection<Account>> getCategoryAccountsMap(){
        Map<Category, Collection<Account>> categoryAccountsMap = Maps.newLinkedHashMap();
        if (getCustomer() != null) {
            ServiceOutcome<Collection<Account>> accountsOutcome = accountService.getAccountsByCustomer(getCustomer(), Account.Status.OPEN);
            if (accountsOutcome.isValid()){
                for (Account account : accountsOutcome.getReturnedValue()) {
                    if (!categoryAccountsMap.containsKey(account.getCategory())){
                        categoryAccountsMap.put(account.getCategory(), Sets.<Account>newHashSet());
                    }
                    categoryAccountsMap.get(account.getCategory()).add(account);
                }
            }
		}
        return categoryAccountsMap;
    }

    /**
     * True when the logged-in user holds the global user-picker permission.
     */
    public boolean currentUserCanBrowseUsers() {
        return tempoPermissionManager.hasUserGlobalPermission(
                GlobalPermissionKey.USER_PICKER.getKey(),
                getLoggedInTempoUser());
    }
}
