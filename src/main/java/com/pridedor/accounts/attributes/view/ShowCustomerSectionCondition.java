/*
 * Web-fragment condition that decides whether a customer section or tab link is shown. The section
 * and tab come from the module's init parameters. The customer is the user's most recent one from
 * the history service, which CustomerView writes to with storeCustomer. The configuration section
 * also needs the Tempo account administrator global permission, the permissions tab needs at least
 * one customer permission, and every other entry needs a non-empty tab list from
 * CustomerViewHelper.
 */
package com.pridedor.accounts.attributes.view;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.plugin.webfragment.conditions.AbstractWebCondition;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.plugin.webfragment.model.SimpleLink;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.PluginParseException;
import com.pridedor.accounts.attributes.api.Customer;
import com.pridedor.accounts.history.api.CustomerHistoryService;
import com.pridedor.accounts.permission.api.CustomerPermission;
import com.pridedor.accounts.permission.impl.CustomerPermissionService;
import com.pridedor.core.permission.api.TempoPermissionManager;
import com.pridedor.platform.api.user.UserAuthenticationContext;
import com.pridedor.platform.jira.user.JiraUserUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ShowCustomerSectionCondition extends AbstractWebCondition {

    private final CustomerHistoryService customerHistoryService;
    private final CustomerViewHelper customerViewHelper;
    private final UserAuthenticationContext authContext;
    private final CustomerPermissionService permissionService;
    private final TempoPermissionManager tempoPermissionManager;

    private String section;
    private String tab;

    private static final String CONFIGURATION = "configuration";
    private static final String PERMISSIONS = "permissions";

    public ShowCustomerSectionCondition(CustomerHistoryService customerHistoryService, CustomerViewHelper customerViewHelper, UserAuthenticationContext authContext, CustomerPermissionService permissionService, TempoPermissionManager tempoPermissionManager){
        this.customerHistoryService = customerHistoryService;
        this.customerViewHelper = customerViewHelper;
        this.permissionService = permissionService;
        this.authContext = authContext;
        this.tempoPermissionManager = tempoPermissionManager;
    }

    @Override
    public void init(Map<String, String> params) throws PluginParseException {
        // Either value may be null when its parameter is absent; a null section skips the
        // configuration check, and a null or blank tab skips the permissions branch.
        this.section = params.get("section");
        this.tab = params.get("tab");
    }

    @Override
    public boolean shouldDisplay(ApplicationUser applicationUser, JiraHelper jiraHelper) {
        // When the caller passes no user, the authenticated user from the context is used.
        if(applicationUser == null) {
            applicationUser = JiraUserUtils.toApplicationUser(authContext.getAuthenticatedUser());
        }

        Customer customer = customerHistoryService.getMostRecentCustomer(applicationUser);
        boolean shouldDisplay = true;

        if (CONFIGURATION.equals(section)) {
            shouldDisplay = tempoPermissionManager.hasUserGlobalPermission("GLOBAL_TEMPO_ACCOUNT_ADMINISTRATOR", applicationUser);
        }

        // Without a recent customer the link is hidden, whatever the permissions.
        if (customer != null) {
            if (StringUtils.isNotBlank(tab)) {
                // The permissions tab ignores the tab list: it shows only when the lookup succeeds
                // and returns at least one permission, and it still respects the configuration
                // check.
                if (PERMISSIONS.equals(tab)) {
                    ServiceOutcome<Collection<CustomerPermission>> permissions = permissionService.getCustomerPermissions(customer.getId());
                    return shouldDisplay && permissions.isValid() && permissions.getReturnedValue().size() > 0;
                }
            }

            // Tabs are computed for this condition's own configured section, not the section
            // currently shown on the page.
            List<SimpleLink> tabs = customerViewHelper.getCustomerTabs(section, customer);
            return shouldDisplay && !tabs.isEmpty();
        }
        return false;
    }
}
