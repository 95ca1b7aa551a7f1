/*
 * Declares the storage operations for account links: lookups by account, by scope, by account and
 * scope together, by link type and by id, plus adding, updating and deleting links. The write
 * methods carry Active Objects' @Transactional, so each one runs in a single transaction.
 */
package com.pridedor.accounts.link.ao;

import com.atlassian.activeobjects.tx.Transactional;
import com.pridedor.accounts.link.api.AccountLink;

import java.util.Collection;

public interface AccountLinkAOService
{
    Collection<AccountLink> getLinks(final int accountId);

    Collection<AccountLink> getLinksToScope(long scopeId, AccountLink.ScopeType scopeType);

    @Transactional
    boolean deleteLinksToScope(long scopeId, AccountLink.ScopeType scopeType);

    Collection<AccountLink> getLinksToAccountAndScope(final int accountId, final long scope, AccountLink.ScopeType scopeType);

    /**
     * Returns one link, the scope's default, instead of a collection.
     */
    AccountLink getDefaultLinkToScope(final long scopeId, AccountLink.ScopeType scopeType);

    Collection<AccountLink> getLinksByType(int accountId, AccountLink.LinkType linkType);

    AccountLink getLink(final int linkId);

    @Transactional
    AccountLink addLink(final AccountLink accountLink);

    @Transactional
    AccountLink updateLink(final AccountLink accountLink);

    @Transactional
    boolean deleteLink(final int linkId);
}
