/*
 * Decides whether the link for one account-view section is shown, using the section name that init
 * reads from the condition's section parameter. shouldDisplay works on the user's most recent
 * account from the account history rather than on an account passed in. The configuration section
 * additionally needs manage permission on that account, and every section needs at least one tab
 * from the view helper.
 */
package com.pridedor.accounts.account.view;

import com.atlassian.jira.plugin.webfragment.conditions.AbstractWebCondition;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.plugin.webfragment.model.SimpleLink;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.PluginParseException;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.history.api.AccountHistoryService;
import com.pridedor.accounts.permission.api.AccountsAccessManager;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserAuthenticationContext;
import com.pridedor.platform.jira.user.JiraUserUtils;

import java.util.List;
import java.util.Map;

public class ShowAccountSectionCondition extends AbstractWebCondition
{
    private final AccountHistoryService accountHistoryService;
    private final AccountsViewHelper accountsViewHelper;
    private final AccountsAccessManager accountsAccessManager;
    private final UserAuthenticationContext authContext;
    private String section;
    /**
     * Also compared against in AccountView, which moves configuration requests from users lacking
     * manage permission to the overview section.
     */
    public static final String CONFIGURATION = "configuration";

    public ShowAccountSectionCondition(AccountHistoryService accountHistoryService,
                                       AccountsViewHelper accountsViewHelper,
                                       UserAuthenticationContext authContext,
                                       AccountsAccessManager accountsAccessManager)
    {
        this.accountHistoryService = accountHistoryService;
        this.accountsViewHelper = accountsViewHelper;
        this.authContext = authContext;
        this.accountsAccessManager = accountsAccessManager;
    }

    @Override
    public void init(Map<String, String> params) throws PluginParseException
    {
        // Stays null when the parameter is absent; then the configuration check is skipped and
        // tabs are asked for a null section.
        this.section = params.get("section");
    }

    @Override
    public boolean shouldDisplay(ApplicationUser applicationUser, JiraHelper jiraHelper)
    {
        // Falls back to the authenticated user when no user is passed, and to null when nobody is
        // authenticated.
        final TempoUser tempoUser = applicationUser == null ? authContext.findAuthenticatedUser().orNull() : JiraUserUtils.toTempoUser(applicationUser);
        final Account mostRecentAccount = accountHistoryService.getMostRecentAccount(tempoUser);

        boolean hasPermission = true;
        if (CONFIGURATION.equals(section))
        {
            hasPermission = accountsAccessManager.hasManageAccountPermission(tempoUser, mostRecentAccount);
        }
        List<SimpleLink> accountTabs = accountsViewHelper.getAccountTabs(section, mostRecentAccount);
        // Example: for configuration with manage permission but no tabs, false is returned; any
        // other section with at least one tab returns true.
        return hasPermission && !accountTabs.isEmpty();
    }

}
