/*
 * Builds the items of an accounts menu: recently opened accounts of the logged-in user, each
 * linking to its account page, followed by a fixed link to the full accounts list. The user and
 * context passed in are ignored; the user comes from the authentication context and the request
 * from the one executing on the current thread. Whether account names are HTML-encoded depends on
 * the running JIRA version.
 */
package com.pridedor.accounts.history.view;

import com.atlassian.jira.plugin.webfragment.SimpleLinkFactory;
import com.atlassian.jira.plugin.webfragment.descriptors.SimpleLinkFactoryModuleDescriptor;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.plugin.webfragment.model.SimpleLink;
import com.atlassian.jira.plugin.webfragment.model.SimpleLinkImpl;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.BuildUtilsInfo;
import com.atlassian.jira.util.BuildUtilsInfoImpl;
import com.atlassian.jira.web.ExecutingHttpRequest;
import com.google.common.collect.Lists;
import com.opensymphony.util.TextUtils;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.history.api.AccountHistoryService;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.user.UserAuthenticationContext;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public class LinkFactory implements SimpleLinkFactory {

    private final AccountHistoryService accountHistoryService;
    private final UserAuthenticationContext authenticationContext;
    private final I18nResources i18nResources;

    public LinkFactory(AccountHistoryService accountHistoryService, UserAuthenticationContext authenticationContext, I18nResources i18nResources) {
        this.accountHistoryService = accountHistoryService;
        this.authenticationContext = authenticationContext;
        this.i18nResources = i18nResources;
    }

    @Nonnull
    public List<SimpleLink> getLinks(ApplicationUser user, Map<String, Object> context) {
        return getLinks();
    }

    private List<SimpleLink> getLinks() {
        JiraHelper helper = getJiraHelper();
        List<SimpleLink> links =  Lists.newArrayList();

        // account names are HTML-encoded here only for JIRA versions below 7.2.0
        BuildUtilsInfo jirabuildUtilsInfo = new BuildUtilsInfoImpl();
        int[] jiraVersionNumbers = jirabuildUtilsInfo.getVersionNumbers();
        // Reads the major and minor numbers, so the array must have at least two entries. For
        // example, 7.1.3 gives true, 7.2.0 gives false, and 6.4 gives true.
        Boolean isJiraVersionBelow720 = jiraVersionNumbers[0] < 7 || (jiraVersionNumbers[0] == 7 && jiraVersionNumbers[1] < 2);

        // list recently opened accounts
        
        List<Account> result = accountHistoryService
                .getRecentAccounts(authenticationContext.getAuthenticatedUser(), 4);
            for (Account account : result) {
                // The same name serves as both the link label and its title.
                String accountName = isJiraVersionBelow720 ? TextUtils.htmlEncode(account.getName()) : account.getName();
                // The "id_" prefix plus the account id keeps each link id distinct. The URL starts
                // from the request context path, so under "/jira" account 42 links to
                // "/jira/secure/TempoAccount.jspa?id=42".
                links.add(new SimpleLinkImpl("id_" + account.getId(), accountName, accountName, null, null, helper.getRequest().getContextPath() +
                        "/secure/TempoAccount.jspa?id=" + account.getId()
                        , null));
            }


        // ... and the "more" link
        links.add(new SimpleLinkImpl("accounts_more_lnk", i18nResources.getText("tempo-accounts.menu.more"), i18nResources.getText("tempo-accounts.menu.all.accounts"), null, null,
            helper.getRequest().getContextPath() + "/secure/TempoAccounts!default.jspa", null));

        return links;
    }

    /**
     * No setup is needed from the descriptor.
     */
    public void init(SimpleLinkFactoryModuleDescriptor descriptor) {
    }

    /**
     * This is kept protected and separate so a subclass can supply the helper and request.
     */
    protected JiraHelper getJiraHelper() {
        return new JiraHelper(ExecutingHttpRequest.get());
    }
}
