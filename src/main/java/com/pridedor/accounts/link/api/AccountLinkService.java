/*
 * Contract for creating, updating, deleting and querying account links, with each result wrapped
 * in a ServiceOutcome that carries either the value or errors. The add and delete forms that take
 * an Account are checked against that account, while the deprecated one-argument forms remain
 * beside them.
 */
package com.pridedor.accounts.link.api;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.accounts.account.api.Account;

import java.util.Collection;

public interface AccountLinkService {

    @Deprecated
    ServiceOutcome<AccountLink> addLink(AccountLink accountLink);
    ServiceOutcome<AccountLink> addLink(AccountLink accountLink, Account account);
    ServiceOutcome<AccountLink> updateLink(AccountLink accountLink);
    @Deprecated
    ServiceOutcome<Boolean> deleteLink(int linkId);
    ServiceOutcome<Boolean> deleteLink(int linkId, Account account);
    ServiceOutcome<AccountLink> getLink(int linkId);
    ServiceOutcome<Collection<AccountLink>> getLinks(Account account);
    ServiceOutcome<Collection<AccountLink>> getLinksByType(Account account, AccountLink.LinkType type);
    ServiceOutcome<Collection<AccountLink>> getLinksToScope(long scopeId, AccountLink.ScopeType scopeType);
    ServiceOutcome<AccountLink> getDefaultLinkToScope(long scopeId, AccountLink.ScopeType scopeType);
}
