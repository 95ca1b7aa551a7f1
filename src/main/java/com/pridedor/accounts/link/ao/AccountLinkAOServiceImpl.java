/*
 * Stores and reads account links through Active Objects and turns each AccountLinkEntity row into
 * an AccountLink. Reads go through getLinksByQuery, which streams the matching rows and keeps only
 * those with PROJECT scope type. Each account's links are also held in a 30-minute cache that the
 * same query fills. Writes evict the cache entry of each account whose rows they change, so the
 * next getLinks call reloads. Marking a link as default first clears the default flag on the other
 * links of that scope and scope type.
 */
package com.pridedor.accounts.link.ao;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Sets;
import com.pridedor.accounts.account.ao.AccountEntity;
import com.pridedor.accounts.link.ao.AccountLinkEntity.ACCOUNT_LINK;
import com.pridedor.accounts.link.api.AccountLink;
import com.pridedor.core.cache.api.CacheObject;
import com.pridedor.core.query.QueryBuilder;
import com.pridedor.platform.api.cache.CacheExpirationPolicyBuilder;
import com.pridedor.platform.api.cache.ObjectCache;
import com.pridedor.platform.api.cache.ObjectCacheFactory;

import java.util.Collection;

import javax.annotation.Nonnull;

import net.java.ao.DBParam;
import net.java.ao.EntityStreamCallback;
import net.java.ao.Query;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AccountLinkAOServiceImpl implements AccountLinkAOService
{
    private final ActiveObjects ao;
    /**
     * Keyed by account id. Each value wraps that account's PROJECT-scope links, built by
     * AccountLinkLoader on a miss.
     */
    private final ObjectCache<Integer, CacheObject<Collection<AccountLink>>> accountLinkCache;

    @Autowired
    public AccountLinkAOServiceImpl(final ActiveObjects ao, final ObjectCacheFactory objectCacheFactory)
    {
        this.ao = ao;
        // The cache name is derived from this class's name, and the cache uses a 30-minute
        // expiration policy.
        this.accountLinkCache = objectCacheFactory.getCache(getClass().getName() + ".account.link.cache", new AccountLinkLoader(), CacheExpirationPolicyBuilder.minutes(30L));
    }

    private class AccountLinkLoader implements ObjectCache.CacheLoader<Integer, CacheObject<Collection<AccountLink>>>
    {
        @Override
        public CacheObject<Collection<AccountLink>> load(@Nonnull final Integer accountId)
        {
            // Queries every link row for the account, but getLinksByQuery drops non-PROJECT rows,
            // so an account with only other scope types caches an empty collection.
            final Collection<AccountLink> links = getLinksByQuery(new QueryBuilder().add(new QueryBuilder.Clause(ACCOUNT_LINK.ACCOUNT_ID.name(), "=", accountId))
                    .build(ACCOUNT_LINK.valuesToString()));
            return new CacheObject<Collection<AccountLink>>(links);
        }
    }

    @Override
    public Collection<AccountLink> getLinks(final int accountId)
    {
        // Served from the cache. The write methods below evict the entry, so the next call reloads
        // it.
        return accountLinkCache.get(accountId).getValue();
    }

    @Override
    public Collection<AccountLink> getLinksToScope(final long scopeId, final AccountLink.ScopeType scopeType)
    {
        // As with every read here, rows that are not PROJECT scope are filtered out, so passing
        // any other scope type returns an empty collection.
        return getLinksByQuery(new QueryBuilder().add(new QueryBuilder.Clause(ACCOUNT_LINK.SCOPE.name(), "=", scopeId))
                .add(new QueryBuilder.Clause(ACCOUNT_LINK.SCOPE_TYPE.name(), "=", scopeType))
                .build(ACCOUNT_LINK.valuesToString()));
    }

    @Override
    public boolean deleteLinksToScope(final long scopeId, final AccountLink.ScopeType scopeType)
    {
        final Query query = new QueryBuilder().add(new QueryBuilder.Clause(ACCOUNT_LINK.SCOPE.name(), "=", scopeId))
                .add(new QueryBuilder.Clause(ACCOUNT_LINK.SCOPE_TYPE.name(), "=", scopeType))
                .build(ACCOUNT_LINK.valuesToString());

        // Uses ao.find directly instead of getLinksByQuery, so links of any scope type are
        // deleted, not only PROJECT ones.
        final AccountLinkEntity[] accountLinkEntities = ao.find(AccountLinkEntity.class, query);

        // Returns false when no row matched. Each deletion evicts that link's account from the
        // cache.
        if (accountLinkEntities.length != 0) {
            for (AccountLinkEntity accountLinkEntity : accountLinkEntities) {
                deleteLinkEntity(accountLinkEntity);
            }
            return true;
        }

        return false;
    }

    @Override
    public Collection<AccountLink> getLinksToAccountAndScope(final int accountId, final long scopeId, AccountLink.ScopeType scopeType)
    {
        return getLinksByQuery(new QueryBuilder().add(new QueryBuilder.Clause(ACCOUNT_LINK.ACCOUNT_ID.name(), "=", accountId))
                .add(new QueryBuilder.Clause(ACCOUNT_LINK.SCOPE.name(), "=", scopeId))
                .add(new QueryBuilder.Clause(ACCOUNT_LINK.SCOPE_TYPE.name(), "=", scopeType))
                .build(ACCOUNT_LINK.valuesToString()));
    }

    @Override
    public AccountLink getDefaultLinkToScope(final long scopeId, final AccountLink.ScopeType scopeType)
    {
        // Any scope type other than PROJECT yields null here because of the filter in
        // getLinksByQuery.
        Collection<AccountLink> linksByQuery = getLinksByQuery(getDefaultLinkToScopeQuery(scopeId, scopeType));

        if (linksByQuery.isEmpty()) {
            return null;
        } else {
            return linksByQuery.iterator().next();
        }
    }

    private Query getDefaultLinkToScopeQuery(final long scopeId, final AccountLink.ScopeType scopeType)
    {
        return new QueryBuilder().add(new QueryBuilder.Clause(ACCOUNT_LINK.SCOPE.name(), "=", scopeId))
                .add(new QueryBuilder.Clause(ACCOUNT_LINK.SCOPE_TYPE.name(), "=", scopeType))
                .add(new QueryBuilder.Clause(ACCOUNT_LINK.DEFAULT_ACCOUNT.name(), "=", true))
                .build(ACCOUNT_LINK.valuesToString());
    }

    @Override
    public Collection<AccountLink> getLinksByType(int accountId, final AccountLink.LinkType linkType)
    {
        return getLinksByQuery(new QueryBuilder().add(new QueryBuilder.Clause(ACCOUNT_LINK.LINK_TYPE.name(), "=", linkType))
                .add(new QueryBuilder.Clause(ACCOUNT_LINK.ACCOUNT_ID.name(), "=", accountId))
                .build(ACCOUNT_LINK.valuesToString()));
    }

    @Override
    public AccountLink getLink(final int linkId)
    {
        // Reads the row directly, skipping both the cache and the PROJECT-only filter.
        return ENTITY_TO_LINK.apply(ao.get(AccountLinkEntity.class, linkId));
    }

    @Override
    public AccountLink addLink(final AccountLink accountLink)
    {
        final AccountEntity accountEntity = ao.get(AccountEntity.class, accountLink.getAccountId());

        // Links are created only for an existing, non-global account. Otherwise nothing is written
        // and null is returned.
        if (accountEntity != null && !accountEntity.isGlobal()) {

            if (accountLink.isDefaultAccount()) {
                // Clears the scope's existing defaults before the insert. For example, adding a
                // default link for scope 7 PROJECT first sets the old scope-7 default to false and
                // evicts its account's cache entry.
                removeScopeDefaultLinks(accountLink.getScope(), accountLink.getScopeType());
            }

            final AccountLinkEntity result = ao.create(AccountLinkEntity.class,
                    new DBParam(ACCOUNT_LINK.SCOPE_TYPE.name(), accountLink.getScopeType()),
                    new DBParam(ACCOUNT_LINK.SCOPE.name(), accountLink.getScope()),
                    new DBParam(ACCOUNT_LINK.ACCOUNT_ID.name(), accountEntity),
                    new DBParam(ACCOUNT_LINK.LINK_TYPE.name(), accountLink.getLinkType()),
                    new DBParam(ACCOUNT_LINK.DEFAULT_ACCOUNT.name(), accountLink.isDefaultAccount()));
            result.save();
            // Evicts the owning account's cached links so that getLinks reloads them with the new
            // row.
            accountLinkCache.remove(accountEntity.getID());
            return ENTITY_TO_LINK.apply(result);
        } else {
            return null;
        }
    }

    @Override
    public AccountLink updateLink(final AccountLink accountLink)
    {
        // A null argument, or an id with no row, returns null without writing.
        if (accountLink == null) {
            return null;
        }
        final AccountLinkEntity accountLinkEntity = ao.get(AccountLinkEntity.class, accountLink.getId());
        if (accountLinkEntity == null) {
            return null;
        }

        if (accountLink.isDefaultAccount()) {
            // The scope and scope type come from the argument, not from the stored row. If this
            // row is already the default, it is cleared here and set again below.
            removeScopeDefaultLinks(accountLink.getScope(), accountLink.getScopeType());
        }

        // Only the default flag is taken from the argument; the row's scope, account and link type
        // stay as they are.
        accountLinkEntity.setDefaultAccount(accountLink.isDefaultAccount());
        accountLinkEntity.save();
        accountLinkCache.remove(accountLinkEntity.getAccount().getID());
        return ENTITY_TO_LINK.apply(accountLinkEntity);
    }

    @Override
    public boolean deleteLink(final int linkId)
    {
        final AccountLinkEntity linkEntity = ao.get(AccountLinkEntity.class, linkId);
        return deleteLinkEntity(linkEntity);
    }

    private boolean deleteLinkEntity(final AccountLinkEntity linkEntity)
    {
        if (linkEntity != null) {
            // The account id is read before the delete so the cache key is still known afterwards.
            final int accountId = linkEntity.getAccount().getID();
            ao.delete(linkEntity);
            accountLinkCache.remove(accountId);
            return true;
        }
        return false;
    }

    private Collection<AccountLink> getLinksByQuery(final Query query)
    {
        // An insertion-ordered set keeps the rows in the order they are streamed.
        final Collection<AccountLinkEntity> accountLinkEntities = Sets.newLinkedHashSet();

        ao.stream(AccountLinkEntity.class, query, new EntityStreamCallback<AccountLinkEntity, Integer>()
        {
            @Override
            public void onRowRead(final AccountLinkEntity accountLinkEntity)
            {
            /**
             * Use only account links with PROJECT scope type.
             */
                if (AccountLink.ScopeType.PROJECT.equals(accountLinkEntity.getScopeType())) {
                    accountLinkEntities.add(accountLinkEntity);
                }
            }
        });

        // Collections2.transform returns a lazy view, so ENTITY_TO_LINK runs again on each
        // iteration, including for collections held in the cache.
        return Collections2.transform(accountLinkEntities, ENTITY_TO_LINK);
    }

    private void removeScopeDefaultLinks(final long scopeId, final AccountLink.ScopeType scopeType)
    {
        // Finds the rows flagged default for this scope and scope type and clears each one; no
        // PROJECT filter applies here.
        for (AccountLinkEntity accountLinkEntity : ao.find(AccountLinkEntity.class, getDefaultLinkToScopeQuery(scopeId, scopeType))) {
            accountLinkEntity.setDefaultAccount(false);
            accountLinkEntity.save();
            // Each cleared row may belong to a different account, so each owner's cache entry is
            // evicted.
            accountLinkCache.remove(accountLinkEntity.getAccount().getID());
        }
    }

    /**
     * Builds an AccountLink carrying the entity's id, scope type, scope, account id, link type and
     * default flag. A null entity maps to null.
     */
    private Function<AccountLinkEntity, AccountLink> ENTITY_TO_LINK = new Function<AccountLinkEntity, AccountLink>()
    {
        @Override
        public AccountLink apply(final AccountLinkEntity accountLinkEntity)
        {
            if (accountLinkEntity == null) {
                return null;
            }

            return new AccountLink.Builder(accountLinkEntity.getScopeType(), accountLinkEntity.getScope(), accountLinkEntity.getAccount().getID(), accountLinkEntity.getLinkType())
                    .linkId(accountLinkEntity.getID())
                    .defaultAccount(accountLinkEntity.isDefaultAccount())
                    .build();
        }
    };
}
