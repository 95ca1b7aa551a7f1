package com.pridedor.accounts.account.view;

import com.atlassian.jira.plugin.webfragment.SimpleLinkManager;
import com.atlassian.jira.plugin.webfragment.model.SimpleLink;
import com.atlassian.plugin.web.WebInterfaceManager;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.link.rest.AccountLinkBean;
import com.pridedor.accounts.view.AbstractViewHelper;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.user.UserAuthenticationContext;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Builds link lists for account pages from web-fragment sections. Account-specific links get the
 * account added to their render context.
 */
public class AccountsViewHelper extends AbstractViewHelper
{
    public AccountsViewHelper(final UserAuthenticationContext authenticationContext,
                              final SimpleLinkManager linkManager,
                              final WebInterfaceManager webInterfaceManager,
                              final I18nResources i18nResources)
    {
        super(authenticationContext, webInterfaceManager, linkManager, i18nResources);
    }

    /**
     * Adds the account under "account" so that web-item conditions and templates can refer to it.
     * The base context is assumed to be a fresh mutable map for each call.
     */
    private Map<String, Object> getAccountContext(final Account account)
    {
        final Map<String, Object> context = getContext();
        context.put("account", account);
        return context;
    }

    public List<SimpleLink> getAccountModes(final Account account)
    {
        return getModes(getAccountContext(account), "tempo.account.view.modes");
    }

    /**
     * Uses the accounts-wide configure section, which has no account in its context. The
     * account-level section is handled by getAccountConfigureLinks.
     */
    public List<SimpleLink> getAccountsConfigureLinks()
    {
        return getLinksForSection("accounts.toolbar.configure");
    }

    public List<SimpleLink> getAccountConfigureLinks(final Account account)
    {
        return getConfigureLinks("account.toolbar.configure", getAccountContext(account));
    }

    /**
     * The account page's sections: the items of the given web section. A link's title is its link
     * id, which is the section's name in the page's parameters.
     */
    public List<SimpleLink> getAccountSections(final String section, final Account account)
    {
        return titledById(getModes(getAccountContext(account), section));
    }

    /**
     * The tabs of a section of the account page: the items of web section
     * "tempo.account.manager.<section>", titled by link id.
     */
    public List<SimpleLink> getAccountTabs(final String section, final Account account)
    {
        return titledById(getModes(getAccountContext(account), "tempo.account.manager." + section));
    }

    public List<SimpleLink> getAccountsReportsLinks()
    {
        return getLinksForSection("accounts.toolbar.reports");
    }

    /**
     * The panel of a tab: the web panels at "tempo.accounts.view.<section>.<tab>", given the
     * account, its links and whether the user may manage it.
     */
    public String getAccountPanel(final String section, final String tab, final Account account,
                                  final Collection<AccountLinkBean> links, final boolean canManage)
    {
        final Map<String, Object> context = getAccountContext(account);
        context.put("links", links);
        context.put("canManage", canManage);
        return getPanelsHtml("tempo.accounts.view." + section + "." + tab, context);
    }
}
