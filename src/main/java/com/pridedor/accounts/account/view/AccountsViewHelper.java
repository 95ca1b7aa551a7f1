package com.pridedor.accounts.account.view;

import com.atlassian.jira.plugin.webfragment.SimpleLinkManager;
import com.atlassian.jira.plugin.webfragment.model.SimpleLink;
import com.atlassian.plugin.web.WebInterfaceManager;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.view.AbstractViewHelper;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.user.UserAuthenticationContext;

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
}
