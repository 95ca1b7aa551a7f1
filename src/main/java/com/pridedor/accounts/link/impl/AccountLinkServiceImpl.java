/*
 * Implements the link service by checking permissions and input, then delegating storage to the AO
 * service and wrapping each result in a ServiceOutcome. Write paths first build an ErrorCollection
 * from a permission check and return early on any error before calling the AO layer. The
 * deprecated forms and update check the global manage-accounts permission, while the forms taking
 * an Account check that account. Reads by account first reject null or global accounts. Adding
 * returns an already existing link instead of creating a second one, and the class holds only
 * injected collaborators, so each call works on its own error collection.
 */
package com.pridedor.accounts.link.impl;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.account.impl.AccountValidationService;
import com.pridedor.accounts.link.ao.AccountLinkAOService;
import com.pridedor.accounts.link.api.AccountLink;
import com.pridedor.accounts.link.api.AccountLinkService;
import com.pridedor.accounts.permission.api.AccountsAccessManager;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.user.UserAuthenticationContext;

import java.util.Collection;

import javax.annotation.Nullable;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AccountLinkServiceImpl implements AccountLinkService {
    private final Logger log = Logger.getLogger(getClass());

    private final UserAuthenticationContext authenticationContext;
    private final AccountLinkAOService accountLinkAOService;
    private final AccountValidationService accountValidationService;
    protected final AccountsAccessManager accountsAccessManager;

    private final I18nResources i18nResources;

    @Autowired
    public AccountLinkServiceImpl(final UserAuthenticationContext authenticationContext, final AccountLinkAOService accountLinkAOService, final AccountValidationService accountValidationService, final AccountsAccessManager accountsAccessManager, I18nResources i18nResources) {
        this.authenticationContext = authenticationContext;
        this.accountLinkAOService = accountLinkAOService;
        this.accountValidationService = accountValidationService;
        this.accountsAccessManager = accountsAccessManager;
        this.i18nResources = i18nResources;
    }

    /**
     * Deprecated add, checked against the global manage-accounts permission; duplicates are found
     * among all links of the account by scope id alone, ignoring scope type.
     */
    @Override
    public ServiceOutcome<AccountLink> addLink(final AccountLink link) {
            // The collection from the permission check is reused for later errors, so one object
            // carries every message returned.
            final ErrorCollection errorCollection = accountValidationService.validateManageAccountsPermission();
            if (errorCollection.hasAnyErrors()) {
                return ServiceOutcomeImpl.from(errorCollection, null);
            }

            if (link == null) {
                errorCollection.addError("link", i18nResources.getText("tempo-accounts.error.link.blank"));
                return ServiceOutcomeImpl.from(errorCollection, null);
            }

            // Loads every link of the account through the private int overload, which skips the
            // global-account check.
            final ServiceOutcome<Collection<AccountLink>> linksResult = getLinks(link.getAccountId());
            if (!linksResult.isValid()) {
                errorCollection.addError("link", i18nResources.getText("tempo-accounts.error.account.key.invalid"));
                return ServiceOutcomeImpl.from(errorCollection, null);
            }

            // Keeps links whose scope id equals the new link's; e.g. with links to scopes 10 and
            // 20 and a new link to 20, one link remains and is returned below instead of
            // inserting.
            final Collection<AccountLink> linksToProject = Collections2.filter(linksResult.getReturnedValue(), new Predicate<AccountLink>() {
                @Override
                public boolean apply(@Nullable AccountLink accountLink) {
                    return accountLink.getScope() == link.getScope();
                }
            });

            if (!linksToProject.isEmpty()) {
                // We already have at least one link to project and return the first one
                if (linksToProject.size() > 1) {
                    // Only logged: several matching links are tolerated, and the order of the
                    // loaded links decides which one is returned.
                    log.debug("Account: " + link.getAccountId() + " already has " + linksToProject.size() + " links" + " to " + link.getScopeType() + ": " + link.getScope());
                }
                return ServiceOutcomeImpl.ok(linksToProject.iterator().next());
            }

            // A null from the AO layer is reported with the unknown-or-global-account message.
            final AccountLink accountLink = accountLinkAOService.addLink(link);
            if (accountLink == null) {
                errorCollection.addError("link", i18nResources.getText("tempo-accounts.error.link.account.unknown.or.global"));
                return ServiceOutcomeImpl.from(errorCollection, null);
            }
            return ServiceOutcomeImpl.ok(accountLink);
    }

    /**
     * Per-account add: permission is checked on the given account before the link is looked at, so
     * a null account gives FORBIDDEN even when the link is also null.
     */
    @Override
    public ServiceOutcome<AccountLink> addLink(final AccountLink link, final Account account) {
        final ErrorCollection errorCollection = checkManageAccountPermission(account);
        if (errorCollection.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errorCollection, null);
        }

        if (link == null) {
            errorCollection.addError("link", i18nResources.getText("tempo-accounts.error.link.blank"));
            return ServiceOutcomeImpl.from(errorCollection, null);
        }

        // The link must belong to the account the permission was checked for; e.g. a link for
        // account 5 passed with account 7 is refused as FORBIDDEN, so managing one account does
        // not allow linking another.
        if (link.getAccountId() != account.getId()) {
            errorCollection.addError("", i18nResources.getText("tempo-accounts.error.permission.noManageAccountsPermission"), ErrorCollection.Reason.FORBIDDEN);
            return ServiceOutcomeImpl.from(errorCollection, null);
        }

        // Matches on account, scope id and scope type; the first existing match is returned as
        // success instead of adding a duplicate.
        final Collection<AccountLink> linksToAccountAndScope = accountLinkAOService.getLinksToAccountAndScope(account.getId(), link.getScope(), link.getScopeType());
        if (linksToAccountAndScope.iterator().hasNext()) {
            return ServiceOutcomeImpl.ok(linksToAccountAndScope.iterator().next());
        }

        final AccountLink accountLink = accountLinkAOService.addLink(link);
        if (accountLink == null) {
            errorCollection.addError("link", i18nResources.getText("tempo-accounts.error.link.account.unknown.or.global"));
            return ServiceOutcomeImpl.from(errorCollection, null);
        }
        return ServiceOutcomeImpl.ok(accountLink);
    }

    /**
     * Requires the global manage-accounts permission and an existing link with the same id; the AO
     * update result is then wrapped as success.
     */
    @Override
    public ServiceOutcome<AccountLink> updateLink(final AccountLink link) {
        final ErrorCollection errorCollection = accountValidationService.validateManageAccountsPermission();
        if (errorCollection.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errorCollection, null);
        }

        if (link == null) {
            errorCollection.addError("link", "tempo-accounts.error.link.blank");
            return ServiceOutcomeImpl.from(errorCollection, null);
        }

        // Existence check by id; a link built with the copy Builder and no linkId(...) call has id
        // 0 and is looked up as such.
        final AccountLink oldLink = accountLinkAOService.getLink(link.getId());
        if (oldLink == null) {
            errorCollection.addError("link", "tempo-accounts.error.link.notfound");
            return ServiceOutcomeImpl.from(errorCollection, null);
        }

        return ServiceOutcomeImpl.ok(accountLinkAOService.updateLink(link));
    }

    /**
     * Deprecated delete: global permission first, then NOT_FOUND if no link has this id, otherwise
     * the AO layer's Boolean is returned as success.
     */
    @Override
    public ServiceOutcome<Boolean> deleteLink(final int linkId) {
        final ErrorCollection errorCollection = accountValidationService.validateManageAccountsPermission();
        if (errorCollection.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errorCollection, null);
        }

        AccountLink link = accountLinkAOService.getLink(linkId);
        if (link == null) {
            errorCollection.addError("link", i18nResources.getText("tempo-accounts.error.link.notfound"), ErrorCollection.Reason.NOT_FOUND);
            return ServiceOutcomeImpl.from(errorCollection, null);
        }

        return ServiceOutcomeImpl.ok(accountLinkAOService.deleteLink(linkId));
    }

    @Override
    public ServiceOutcome<Boolean> deleteLink(final int linkId, Account account) {
        final ErrorCollection errorCollection = checkManageAccountPermission(account);
        if (errorCollection.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errorCollection, null);
        }

        AccountLink link = accountLinkAOService.getLink(linkId);
        // A link owned by a different account gets the same NOT_FOUND as a missing one, so callers
        // cannot tell the two apart and cannot delete outside the checked account.
        if (link == null || link.getAccountId() != account.getId()) {
            errorCollection.addError("link", i18nResources.getText("tempo-accounts.error.link.notfound"), ErrorCollection.Reason.NOT_FOUND);
            return ServiceOutcomeImpl.from(errorCollection, null);
        }

        return ServiceOutcomeImpl.ok(accountLinkAOService.deleteLink(linkId));
    }

    /**
     * Null or global accounts get errors together with an empty, non-null list, so callers can
     * iterate the value either way.
     */
    @Override
    public ServiceOutcome<Collection<AccountLink>> getLinks(Account account) {
        final ErrorCollection errorCollection = validateIsNotGlobal(account);
        if (errorCollection.hasAnyErrors()) {
            Collection<AccountLink> emptyLinks = Lists.newArrayList();
            return ServiceOutcomeImpl.from(errorCollection, emptyLinks);
        }
        return getLinks(account.getId());
    }

    /**
     * Always succeeds and checks no account, which lets the deprecated addLink use it with only an
     * id.
     */
    private ServiceOutcome<Collection<AccountLink>> getLinks(final int accountId) {
        return ServiceOutcomeImpl.ok(accountLinkAOService.getLinks(accountId));
    }

    /**
     * No permission check: any caller can read a link by id, and an unknown id gives NOT_FOUND.
     */
    @Override
    public ServiceOutcome<AccountLink> getLink(final int linkId) {
        final ErrorCollection errors = new SimpleErrorCollection();

        final AccountLink link = accountLinkAOService.getLink(linkId);
        if (link == null) {
            errors.addError("link", i18nResources.getText("tempo-accounts.error.link.notfound"), ErrorCollection.Reason.NOT_FOUND);
            return ServiceOutcomeImpl.from(errors, null);
        }

        return ServiceOutcomeImpl.ok(link);
    }

    @Override
    public ServiceOutcome<Collection<AccountLink>> getLinksToScope(final long scopeId, final AccountLink.ScopeType scopeType) {
        return ServiceOutcomeImpl.ok(accountLinkAOService.getLinksToScope(scopeId, scopeType));
    }

    @Override
    public ServiceOutcome<AccountLink> getDefaultLinkToScope(final long scopeId, final AccountLink.ScopeType scopeType) {
        return ServiceOutcomeImpl.ok(accountLinkAOService.getDefaultLinkToScope(scopeId, scopeType));
    }

    /**
     * Same null and global guard as getLinks(Account), then the AO layer filters the account's
     * links by link type.
     */
    @Override
    public ServiceOutcome<Collection<AccountLink>> getLinksByType(final Account account, final AccountLink.LinkType linkType) {
        final ErrorCollection errorCollection = validateIsNotGlobal(account);
        if (errorCollection.hasAnyErrors()) {
            Collection<AccountLink> emptyLinks = Lists.newArrayList();
            return ServiceOutcomeImpl.from(errorCollection, emptyLinks);
        }

        final Collection<AccountLink> links = accountLinkAOService.getLinksByType(account.getId(), linkType);
        return ServiceOutcomeImpl.ok(links);
    }

    /**
     * Adds a FORBIDDEN error under the empty field key when the account is null or the current
     * user may not manage it; the null test comes first, so the access manager is never asked
     * about a null account. An empty collection means the caller is allowed.
     */
    private ErrorCollection checkManageAccountPermission(final Account account) {
        final ErrorCollection errors = new SimpleErrorCollection();

        if (account == null || !accountsAccessManager.hasManageAccountPermission(authenticationContext.getAuthenticatedUser(), account)) {
            errors.addError("", i18nResources.getText("tempo-accounts.error.permission.noManageAccountsPermission"), ErrorCollection.Reason.FORBIDDEN);
        }

        return errors;
    }

    /**
     * One error per case: a null account gets the invalid-account message, a global account the
     * no-project-links message; any other account leaves the collection empty.
     */
    private ErrorCollection validateIsNotGlobal(final @Nullable Account account) {
        final ErrorCollection ec = new SimpleErrorCollection();

        if (account == null) {
            ec.addError("account", i18nResources.getText("tempo-accounts.error.account.invalid"));
        } else if(account.isGlobal()) {
            ec.addError("account", i18nResources.getText("tempo-accounts.error.account.global.has.no.project.links"));
        }

        return ec;
    }
}
