package com.pridedor.accounts.attributes.view;

import com.atlassian.jira.plugin.webfragment.SimpleLinkManager;
import com.atlassian.jira.plugin.webfragment.model.SimpleLink;
import com.atlassian.plugin.web.WebInterfaceManager;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.attributes.api.Category;
import com.pridedor.accounts.attributes.api.Customer;
import com.pridedor.accounts.view.AbstractViewHelper;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.user.UserAuthenticationContext;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Fills the shared view context with the customer so web fragments for modes and configure links
 * can read it.
 */
public class CustomerViewHelper extends AbstractViewHelper {

    protected CustomerViewHelper(
            UserAuthenticationContext authenticationContext,
            WebInterfaceManager webInterfaceManager,
            SimpleLinkManager linkManager,
            I18nResources i18nResources) {
        super(authenticationContext, webInterfaceManager, linkManager, i18nResources);
    }

    private Map<String, Object> getCustomerContext(Customer customer) {
        // The context from the base class gets a "customer" entry added on every call.
        Map<String, Object> context = getContext();
        context.put("customer", customer);
        return context;
    }

    public List<SimpleLink> getCustomerModes(Customer customer) {
        // Modes come from the "tempo.account-customer.view.modes" section, shown for the given
        // customer.
        return getModes(getCustomerContext(customer), "tempo.account-customer.view.modes");
    }

    public List<SimpleLink> getCustomerConfigureLinks(Customer customer) {
        return getConfigureLinks("customer.toolbar.configure", getCustomerContext(customer));
    }

    /**
     * The customer page's sections: the items of the given web section, titled by link id (the
     * section's name in the page's parameters).
     */
    public List<SimpleLink> getCustomerSections(String section, Customer customer) {
        return titledById(getModes(getCustomerContext(customer), section));
    }

    /**
     * The tabs of a section of the customer page: the items of web section
     * "tempo.customer.manager.<section>", titled by link id.
     */
    public List<SimpleLink> getCustomerTabs(String section, Customer customer) {
        return titledById(getModes(getCustomerContext(customer), "tempo.customer.manager." + section));
    }

    /**
     * The panel of a tab: the web panels at "tempo.customers.view.<section>.<tab>", given the
     * customer, its accounts by category and whether the user may browse users.
     */
    public String getCustomerPanel(String section, String tab, Customer customer,
                                   Map<Category, Collection<Account>> categoryAccounts, boolean canBrowseUsers) {
        Map<String, Object> context = getCustomerContext(customer);
        context.put("categoryAccounts", categoryAccounts);
        context.put("canBrowseUsers", canBrowseUsers);
        return getPanelsHtml("tempo.customers.view." + section + "." + tab, context);
    }
}
