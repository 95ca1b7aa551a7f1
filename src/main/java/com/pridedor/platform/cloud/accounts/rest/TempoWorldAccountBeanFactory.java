/*
 * Turns accounts into REST beans built with the avatar service, and can attach link beans for each
 * account's links. For the link variant, all projects are loaded once per call into a LinkFactory.
 * Each project-scoped link is then matched to a project by id, and links of other scope types are
 * converted without a project. A header bean gets an account bean plus three references to one
 * shared empty list.
 */
package com.pridedor.platform.cloud.accounts.rest;

import com.google.common.collect.Lists;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.account.rest.AccountBean;
import com.pridedor.accounts.account.rest.AccountBeanFactory;
import com.pridedor.accounts.account.rest.HeaderBean;
import com.pridedor.accounts.account.rest.PeopleBean;
import com.pridedor.accounts.link.api.AccountLink;
import com.pridedor.accounts.link.rest.AccountLinkBean;
import com.pridedor.platform.api.project.ProjectRepository;
import com.pridedor.platform.api.project.TempoProject;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserAvatarService;

import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TempoWorldAccountBeanFactory implements AccountBeanFactory
{
    private final UserAvatarService avatarService;
    private final ProjectRepository projectRepository;

    @Autowired
    public TempoWorldAccountBeanFactory(UserAvatarService avatarService, ProjectRepository projectRepository){
        this.avatarService = avatarService;
        this.projectRepository = projectRepository;
    }

    @Override
    public HeaderBean getHeaderBean(final Account account)
    {
        AccountBean accountBean = new AccountBean(account, avatarService);
        // The same empty list fills all three list slots of HeaderBean, so adding through one slot
        // shows in all of them.
        final List modeLinkBeans = Lists.newArrayList();
        return new HeaderBean(accountBean, modeLinkBeans, modeLinkBeans, modeLinkBeans);

    }

    @Override
    public AccountBean getAccountBean(final Account account)
    {
        return new AccountBean(account,avatarService);
    }


    public PeopleBean getPeopleBean(TempoUser user)
    {
        return new PeopleBean(user, "tempo-accounts.lead", avatarService);
    }

    @Override
    public Collection<AccountBean> convertAccountCollection(final Collection<Account> accountCollection)
    {
        // Keeps the input's iteration order and attaches no link beans; an empty collection gives
        // an empty list.
        List<AccountBean> beans = Lists.newArrayList();
        for(Account account: accountCollection) {
            beans.add(new AccountBean(account, avatarService));
        }
        return beans;
    }

    @Override
    public Collection<AccountBean> convertAccountCollectionWithLinks(final Collection<Account> accountCollection)
    {
        // Built once before the loop, so projects are fetched a single time however many accounts
        // are converted.
        LinkFactory linkFactory = projectLinkFactory();
        List<AccountBean> beans = Lists.newArrayList();
        for(Account account: accountCollection) {
            Collection<AccountLink> links = account.getLinks();
            // Accounts with no links get the plain bean, not one carrying an empty link list.
            if (links.isEmpty()) {
                AccountBean accountBean = getAccountBean(account);
                beans.add(accountBean);
                continue;
            }
            // The result can be shorter than links, because null entries and project links whose
            // project is not found are dropped.
            List<AccountLinkBean> linkBeans = linkFactory.getAccountLinkBeans(links);
            AccountBean accountBean = new AccountBean(account, avatarService, linkBeans);
            beans.add(accountBean);
        }
        return beans;
    }

    private LinkFactory projectLinkFactory() {
        return new LinkFactory(projectRepository.getAllProjects().get());
    }

    /**
     * Holds the project list taken for one conversion call. Lookup is a linear scan, so each
     * project link costs up to one pass over all projects.
     */
    private static class LinkFactory {
        private final List<TempoProject> projects;

        LinkFactory(List<TempoProject> projects) {
            this.projects = projects;
        }

        List<AccountLinkBean> getAccountLinkBeans(Collection<AccountLink> links) {
            List<AccountLinkBean> linkBeans = Lists.newArrayList();
            for (AccountLink link : links) {
                if (link == null) {
                    continue;
                }
                // The equals call is made on the constant, so a null scope type goes to the
                // non-project branch instead of failing.
                if (AccountLink.ScopeType.PROJECT.equals(link.getScopeType())) {
                    TempoProject project = findProject(link.getScope());
                    if (project == null) {
                        continue;
                    }
                    linkBeans.add(AccountLinkBean.fromProjectScope(link, project));
                } else {
                    linkBeans.add(AccountLinkBean.fromNonProjectScope(link));
                }
            }
            return linkBeans;
        }

        /**
         * Returns the first project whose id equals the scope, or null if none does. For example,
         * scope 10100 matches the project with id 10100, and a scope of 5 with no such project
         * gives null.
         */
        private TempoProject findProject(long scope) {
            for (TempoProject project : projects) {
                if (scope == project.getId()) {
                    return project;
                }
            }
            return null;
        }
    }
}
