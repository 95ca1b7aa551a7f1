/*
 * Manages accounts and their attribute data on top of the account, category and customer
 * persistence services. Project reads merge project-linked open accounts with global ones.
 * Creation first resolves or creates the category and customer to get their ids, then links the
 * new account to its scopes. A lookup by key falls back to creating an archived placeholder
 * account. The viewable customer, category and lead lists share one routine: account
 * administrators get the full list, and everyone else gets the values collected from each account
 * they may browse.
 */
package com.pridedor.accounts.account.impl;

import com.atlassian.jira.bc.ServiceOutcome;
import com.google.common.collect.Sets;
import com.pridedor.accounts.account.ao.AccountAOService;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.account.api.AccountBuilderFactory;
import com.pridedor.accounts.account.api.AccountManager;
import com.pridedor.accounts.account.api.AccountService;
import com.pridedor.accounts.attributes.ao.service.AttributeAOService;
import com.pridedor.accounts.attributes.ao.service.CategoryAOService;
import com.pridedor.accounts.attributes.ao.service.CustomerAOService;
import com.pridedor.accounts.attributes.api.Attribute;
import com.pridedor.accounts.attributes.api.Category;
import com.pridedor.accounts.attributes.api.Customer;
import com.pridedor.accounts.link.api.AccountLink;
import com.pridedor.accounts.link.api.AccountLinkService;
import com.pridedor.core.ensure.Ensure;
import com.pridedor.core.permission.api.TempoPermissionManager;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.service.ServiceException;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.TempoUserBestNameComparator;
import com.pridedor.platform.api.user.UserAuthenticationContext;
import com.pridedor.platform.api.user.UserRepository;

import java.text.Collator;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DefaultAccountManager implements AccountManager {

    private final Logger log = Logger.getLogger(getClass());
    private final AccountAOService accountAOService;
    private final AccountBuilderFactory accountBuilderFactory;
    private final AccountLinkService accountLinkService;
    private final CategoryAOService categoryAOService;
    private final CustomerAOService customerAOService;
    private final UserRepository userRepository;
    private final I18nResources i18nResources;
    private final AccountService accountService;
    private final TempoPermissionManager tempoPermissionManager;
    private final UserAuthenticationContext userAuthenticationContext;

    @Autowired
    public DefaultAccountManager(AccountAOService accountAOService, AccountBuilderFactory accountBuilderFactory,
            AccountLinkService accountLinkService, CategoryAOService categoryAOService,
            CustomerAOService customerAOService, UserRepository userRepository, I18nResources i18nResources,
            AccountService accountService, TempoPermissionManager tempoPermissionManager,
            UserAuthenticationContext userAuthenticationContext) {
        this.accountAOService = accountAOService;
        this.accountBuilderFactory = accountBuilderFactory;
        this.accountLinkService = accountLinkService;
        this.categoryAOService = categoryAOService;
        this.customerAOService = customerAOService;
        this.userRepository = userRepository;
        this.i18nResources = i18nResources;
        this.accountService = accountService;
        this.tempoPermissionManager = tempoPermissionManager;
        this.userAuthenticationContext = userAuthenticationContext;
    }

    @Override
    public Collection<Account> getAllAccounts() {
        return accountAOService.getAllAccounts();
    }

    @Override
    public Collection<Account> getOpenAccounts(long projectId, boolean includeGlobalAccounts) {
        // The linked hash set keeps project-linked accounts first, in the order the service
        // returns them. Global accounts are appended after them, and an account already present is
        // not added again, so the result holds no duplicates by equality.
        Set<Account> allOpenAccountsForProject = Sets.newLinkedHashSet(
                accountAOService.getOpenLinkedAccounts(projectId, AccountLink.ScopeType.PROJECT)
        );
        if (includeGlobalAccounts) {
            allOpenAccountsForProject.addAll(accountAOService.getOpenGlobalAccounts());
        }

        return allOpenAccountsForProject;
    }

    @Override
    public Account getDefaultAccount(long projectId) {
        return accountAOService.getDefaultAccount(projectId, AccountLink.ScopeType.PROJECT);
    }

    @Override
    public Account getAccountByKeyEvenWhenUnknown(String accountKey) {
        // A null or blank key yields null and creates nothing.
        if (StringUtils.isBlank(accountKey)) {
            return null;
        }

        Account accountByKeyResult = accountAOService.getAccountByKey(accountKey);
        if (accountByKeyResult != null) {
            return accountByKeyResult;
        }

        // When no account has the key, a new one is stored under that exact key. Its name and lead
        // come from i18n texts and its status is ARCHIVED, so later calls with the same key find
        // it instead of creating another.
        return accountAOService.createAccount(accountBuilderFactory.createBuilder(accountKey,
                i18nResources.getText("tempo-accounts.unknown.account"),
                userRepository.getUserByNameEvenWhenUnknown(i18nResources.getText("tempo-accounts.unknown.lead")),
                Account.Status.ARCHIVED)
                .build());
    }

    @Override
    public Account createAccount(Account account, Category category, Customer customer,
            List<AccountLink> accountLinks) {
        if (account == null) {
            return null;
        }

        // Category and customer ids come from getAttributeId. It gives 0 when the attribute is
        // missing, otherwise the id of the existing attribute with that key, or the id of a newly
        // created one.
        Account createdAccount = accountAOService.createAccount(accountBuilderFactory.createBuilder(account)
                .categoryId(getAttributeId(categoryAOService, category))
                .customerId(getAttributeId(customerAOService, customer))
                .build());
        // Global accounts get no scope links. For other accounts, each given link is copied with
        // the new account's id. A failed link is only logged, so the account is still returned
        // even if some or all of its links were not made.
        if (!createdAccount.isGlobal() && accountLinks != null) {
            for (AccountLink accountLink : accountLinks) {
                AccountLink newLink = new AccountLink.Builder(accountLink)
                        .accountId(createdAccount.getId())
                        .build();
                ServiceOutcome<AccountLink> linkResult = accountLinkService.addLink(newLink);
                if (!linkResult.isValid()) {
                    log.error("Unable to link accountId: " + createdAccount.getId() + " to scope "
                            + accountLink.getLinkType()
                            + " with id: " + accountLink.getScope());
                    log.error(linkResult.getErrorCollection());
                }
            }
        }

        return createdAccount;
    }

    @Override
    public Collection<Customer> getViewableCustomersForLoggedInUser() {
        return getViewableAttributes(new CustomerGetter(),
                new AttributeComparator(),
                customerAOService::getAttributes);
    }

    @Override
    public Collection<Category> getViewableCategoriesForLoggedInUser() {
        return getViewableAttributes(new CategoryGetter(),
                new AttributeComparator(),
                categoryAOService::getAttributes);
    }

    @Override
    public Collection<TempoUser> getViewableTempoLeadsForLoggedInUser() {
        // A null supplier means administrators do not get a full list here; they go through the
        // browsable-accounts path like any other user.
        return getViewableAttributes(new TempoLeadGetter(),
                new TempoUserBestNameComparator(),
                null);
    }

    /**
     * Returns one attribute from every account the current user can browse. For account
     * administrators it instead returns the supplier's full list, but only when a supplier is
     * given, and that list is not sorted or deduplicated here.
     */
    private <T> Collection<T> getViewableAttributes(AttributeGetter<T> getter,
            Comparator comparator, Supplier<Collection<T>> allAttributesSupplier) {
        Ensure.noneNull(getter, comparator);
        // The tree set sorts by the comparator and treats items it rates equal as duplicates. For
        // example, two customers both named "Acme" but with different keys end up as one entry,
        // the first one seen.
        Collection attributes = Sets.newTreeSet(comparator);
        boolean canAdministerAccounts = tempoPermissionManager.hasUserGlobalPermission(
                "GLOBAL_TEMPO_ACCOUNT_ADMINISTRATOR",
                userAuthenticationContext.getAuthenticatedUser());

        if (canAdministerAccounts && allAttributesSupplier != null) {
            return allAttributesSupplier.get();
        }

        ServiceOutcome<Collection<Account>> browsableAccounts = accountService.getAccounts(false);
        // A failed outcome is raised as a ServiceException carrying the errors, rather than giving
        // an empty list.
        if (!browsableAccounts.isValid()) {
            throw new ServiceException(browsableAccounts.getErrorCollection());
        }
        for (Account browsableAccount : browsableAccounts.get()) {
            // Accounts without the attribute give null, which addIgnoreNull skips.
            CollectionUtils.addIgnoreNull(attributes, getter.getAttribute(browsableAccount));
        }

        return attributes;
    }

    /**
     * Resolves an attribute to a stored id. It returns 0 when the attribute is null, when its key
     * or name is blank, or when creation fails (which is logged). If an attribute with the same
     * key exists, its id is returned without comparing names, so the stored one wins even if the
     * passed name differs; otherwise the new attribute's id is returned.
     */
    private int getAttributeId(AttributeAOService attributeAOService, Attribute attribute) {
        if (attribute == null || StringUtils.isBlank(attribute.getKey()) || StringUtils.isBlank(attribute.getName())) {
            return 0;
        } else {
            Attribute attributeByKey = attributeAOService.getAttributeByKey(attribute.getKey());
            if (attributeByKey != null) {
                return attributeByKey.getId();
            } else {
                Attribute newlyCreatedAttribute = attributeAOService.createAttribute(attribute);
                if (newlyCreatedAttribute != null) {
                    return newlyCreatedAttribute.getId();
                } else {
                    log.error("Could not create new attribute for key: " + attribute.getKey() + " " + attribute);
                    return 0;
                }
            }
        }
    }

    /**
     * Picks one value from an account, so the shared routine can handle customers, categories and
     * leads in the same way.
     */
    private interface AttributeGetter<T> {
        T getAttribute(Account account);
    }

    /**
     * Orders attributes by name using the default-locale Collator, which is fetched anew on each
     * comparison.
     */
    private class AttributeComparator implements Comparator<Attribute> {

        @Override
        public int compare(Attribute attribute1, Attribute attribute2) {
            Collator col = Collator.getInstance();
            return col.compare(attribute1.getName(), attribute2.getName());
        }
    }

    private class CustomerGetter implements AttributeGetter<Customer> {

        @Override
        public Customer getAttribute(Account account) {
            return account.getCustomer();
        }
    }

    private class CategoryGetter implements AttributeGetter<Category> {

        @Override
        public Category getAttribute(Account account) {
            return account.getCategory();
        }
    }

    private class TempoLeadGetter implements AttributeGetter<TempoUser> {

        @Override
        public TempoUser getAttribute(Account account) {
            return account.getTempoLead();
        }
    }
}
