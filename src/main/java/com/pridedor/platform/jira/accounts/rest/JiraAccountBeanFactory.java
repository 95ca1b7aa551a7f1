/*
 * Turns accounts into REST beans for Jira. A header bean combines an account bean with three
 * groups of web links (the account's modes, the shared "tempo.header.browse" section and the
 * account's configure links), each converted to SimpleLinkBean in order. Collections are converted
 * in two ways: one builds plain account beans, the other also attaches link beans made by the
 * injected AccountLinkBeanFactory through the LINK_TO_BEAN function.
 */
package com.pridedor.platform.jira.accounts.rest;

import com.atlassian.jira.plugin.webfragment.model.SimpleLink;
import com.atlassian.jira.rest.v2.common.SimpleLinkBean;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.account.rest.AccountBean;
import com.pridedor.accounts.account.rest.AccountBeanFactory;
import com.pridedor.accounts.account.rest.AccountLinkBeanFactory;
import com.pridedor.accounts.account.rest.HeaderBean;
import com.pridedor.accounts.account.view.AccountsViewHelper;
import com.pridedor.accounts.link.api.AccountLink;
import com.pridedor.accounts.link.rest.AccountLinkBean;
import com.pridedor.platform.api.user.UserAvatarService;

import java.util.Collection;
import java.util.List;

public class JiraAccountBeanFactory implements AccountBeanFactory {

    private final AccountsViewHelper accountsViewHelper;

    private final UserAvatarService avatarService;

    private final AccountLinkBeanFactory accountLinkBeanFactory;

    public JiraAccountBeanFactory(AccountsViewHelper accountsViewHelper, UserAvatarService avatarService,
            AccountLinkBeanFactory accountLinkBeanFactory) {
        this.accountsViewHelper = accountsViewHelper;
        this.avatarService = avatarService;
        this.accountLinkBeanFactory = accountLinkBeanFactory;
    }

    /**
     * Each helper list is converted on its own and keeps the helper's order; an empty list from
     * the helper gives an empty bean list, never null.
     */
    public HeaderBean getHeaderBean(Account account) {
        AccountBean accountBean = new AccountBean(account, avatarService);

        List<SimpleLink> modeLinks = accountsViewHelper.getAccountModes(account);
        // This section doesn't depend on the account, so every account header gets the same browse
        // links.
        List<SimpleLink> browseLinks = accountsViewHelper.getLinksBySection("tempo.header.browse");
        List<SimpleLink> configureLinks = accountsViewHelper.getAccountConfigureLinks(account);
        List<SimpleLinkBean> modeLinkBeans = Lists.newArrayList();
        List<SimpleLinkBean> browseLinkBeans = Lists.newArrayList();
        List<SimpleLinkBean> configureLinkBeans = Lists.newArrayList();
        for (SimpleLink modeLink : modeLinks) {
            modeLinkBeans.add(new SimpleLinkBean(modeLink));
        }
        for (SimpleLink browseLink : browseLinks) {
            browseLinkBeans.add(new SimpleLinkBean(browseLink));
        }
        for (SimpleLink configureLink : configureLinks) {
            configureLinkBeans.add(new SimpleLinkBean(configureLink));
        }

        return new HeaderBean(accountBean, modeLinkBeans, browseLinkBeans, configureLinkBeans);
    }

    public AccountBean getAccountBean(Account account) {
        return new AccountBean(account, avatarService);
    }

    /**
     * The result is a new list in the input's iteration order, with no link beans attached; an
     * empty input gives an empty list.
     */
    public Collection<AccountBean> convertAccountCollection(Collection<Account> accountCollection) {
        List<AccountBean> beans = Lists.newArrayList();

        for(Account account : accountCollection) {
            beans.add(transformWithoutLinks(account));
        }
        return beans;
    }

    public Collection<AccountBean> convertAccountCollectionWithLinks(Collection<Account> accountCollection) {
        List<AccountBean> beans = Lists.newArrayList();

        for(Account account : accountCollection) {
            // Collections2.transform returns a lazy view that would call the factory again on
            // every read, so copying it into an ArrayList runs LINK_TO_BEAN exactly once per link
            // here. A null link collection is passed to the bean as null rather than being turned
            // into an empty list.
            Collection<AccountLinkBean> linkBeans = account.getLinks() != null ? Lists.newArrayList(Collections2.transform(account.getLinks(), LINK_TO_BEAN)) : null;
            beans.add(new AccountBean(account, avatarService, linkBeans));
        }
        return beans;
    }


    /**
     * Same result as getAccountBean; it serves as the per-account step of
     * convertAccountCollection.
     */
    private AccountBean transformWithoutLinks(Account account) {
        return getAccountBean(account);
    }

    /**
     * An instance field rather than static because it calls this factory's getAccountLinkBean; a
     * null link maps to a null bean, so the copied list keeps the same size and positions as the
     * account's links.
     */
    private Function<AccountLink,AccountLinkBean> LINK_TO_BEAN = new Function<AccountLink,AccountLinkBean>() {
        @Override
        public AccountLinkBean apply(AccountLink link) {
            if(link == null) {
                return null;
            }
            return getAccountLinkBean(link);
        }
    };

    private AccountLinkBean getAccountLinkBean(AccountLink link) {
        return accountLinkBeanFactory.getAccountLinkBean(link);
    }


}
