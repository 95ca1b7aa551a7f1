/*
 * Builds the page header bean for a customer: a customer bean plus three lists of link beans taken
 * from the customer view helper, namely the customer's modes, the "tempo.header.browse" section
 * and the customer's configure links. It mirrors the account header built by
 * JiraAccountBeanFactory and differs only in where the mode and configure links come from and in
 * using CustomerBean.
 */
package com.pridedor.platform.jira.accounts.rest;

import com.atlassian.jira.plugin.webfragment.model.SimpleLink;
import com.atlassian.jira.rest.v2.common.SimpleLinkBean;
import com.google.common.collect.Lists;
import com.pridedor.accounts.account.rest.HeaderBean;
import com.pridedor.accounts.attributes.api.Customer;
import com.pridedor.accounts.attributes.rest.CustomerBean;
import com.pridedor.accounts.attributes.rest.CustomerBeanFactory;
import com.pridedor.accounts.attributes.view.CustomerViewHelper;

import java.util.List;

public class JiraCustomerBeanFactory implements CustomerBeanFactory {

    private final CustomerViewHelper customerViewHelper;

    public JiraCustomerBeanFactory(CustomerViewHelper customerViewHelper) {
        this.customerViewHelper = customerViewHelper;
    }

    @Override
    public HeaderBean getHeaderBean(Customer customer) {
        List<SimpleLink> modeLinks = customerViewHelper.getCustomerModes(customer);
        // Uses the same section key as the account header; unlike the other two lists, these links
        // don't depend on the customer.
        List<SimpleLink> browseLinks = customerViewHelper.getLinksBySection("tempo.header.browse");
        List<SimpleLink> configureLinks = customerViewHelper.getCustomerConfigureLinks(customer);
        List<SimpleLinkBean> modeLinkBeans = Lists.newArrayList();
        List<SimpleLinkBean> browseLinkBeans = Lists.newArrayList();
        List<SimpleLinkBean> configureLinkBeans = Lists.newArrayList();
        // Each helper list is converted in order, and an empty helper list leaves its bean list
        // empty rather than null.
        for (SimpleLink modeLink : modeLinks) {
            modeLinkBeans.add(new SimpleLinkBean(modeLink));
        }
        for (SimpleLink browseLink : browseLinks) {
            browseLinkBeans.add(new SimpleLinkBean(browseLink));
        }
        for (SimpleLink configureLink : configureLinks) {
            configureLinkBeans.add(new SimpleLinkBean(configureLink));
        }

        return new HeaderBean(new CustomerBean(customer), modeLinkBeans,
                browseLinkBeans, configureLinkBeans);
    }

}
