/*
 * Reads and writes account rows through ActiveObjects and turns each AccountEntity into an Account
 * made by the account builder factory. Most lookups build a QueryBuilder, may add a status filter
 * or a join to the account-link or category table, stream the matching entities into an ordered
 * set, and convert them lazily through ENTITY_TO_ACCOUNT. Single-account reads by id or by key go
 * through two caches whose loaders fill each other. Each write path (create, update, unset,
 * delete) evicts the touched account from both caches after saving. Free-text search narrows a
 * parsed query's results by name, key, people, customer and category, and then sorts them.
 */
package com.pridedor.accounts.account.ao;

import static com.pridedor.accounts.account.ao.AccountEntity.ACCOUNT;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.account.api.AccountBuilderFactory;
import com.pridedor.accounts.account.api.DefaultAccountBuilderFactory;
import com.pridedor.accounts.account.impl.AccountsSorter;
import com.pridedor.accounts.attributes.ao.entity.AttributeEntity;
import com.pridedor.accounts.attributes.ao.entity.CategoryEntity;
import com.pridedor.accounts.attributes.ao.entity.CustomerEntity;
import com.pridedor.accounts.attributes.ao.service.CategoryAOService;
import com.pridedor.accounts.attributes.ao.service.CustomerAOService;
import com.pridedor.accounts.attributes.api.Category;
import com.pridedor.accounts.attributes.api.CategoryType;
import com.pridedor.accounts.attributes.api.Customer;
import com.pridedor.accounts.link.ao.AccountLinkEntity;
import com.pridedor.accounts.link.api.AccountLink;
import com.pridedor.accounts.query.AccountsQueryParser;
import com.pridedor.accounts.search.api.AccountSearchParams;
import com.pridedor.core.cache.api.CacheObject;
import com.pridedor.core.query.QueryBuilder;
import com.pridedor.platform.api.cache.CacheExpirationPolicyBuilder;
import com.pridedor.platform.api.cache.ObjectCache;
import com.pridedor.platform.api.cache.ObjectCacheFactory;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserRepository;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.annotation.Nonnull;

import net.java.ao.DBParam;
import net.java.ao.EntityStreamCallback;
import net.java.ao.Query;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * AO Service Account implementation.
 */
@Component
public class AccountAOServiceImpl implements AccountAOService {
    private final Logger log = Logger.getLogger(getClass());
    private final AccountBuilderFactory accountFactory;
    private final ActiveObjects ao;
    private final UserRepository userRepository;
    private final AccountsQueryParser accountsQueryParser;
    private final CustomerAOService customerAOService;
    private final CategoryAOService categoryAOService;
    /**
     * Cache of accounts keyed by database id. Each value is wrapped in a CacheObject, so an id
     * with no row is held as a CacheObject whose value is null rather than as a missing entry.
     */
    private final ObjectCache<Integer, CacheObject<Account>> accountCacheById;
    /**
     * Cache of accounts keyed by account key, kept in step with accountCacheById. Each loader also
     * puts its result into the other cache, and every eviction in this class removes the account
     * from both.
     */
    private final ObjectCache<String, CacheObject<Account>> accountCacheByKey;

    @Autowired
    public AccountAOServiceImpl(AccountBuilderFactory accountFactory,
                                ActiveObjects ao,
                                ObjectCacheFactory objectCacheFactory,
                                UserRepository userRepository,
                                AccountsQueryParser accountsQueryParser,
                                CustomerAOService customerAOService,
                                CategoryAOService categoryAOService) {
        this.ao = ao;
        this.userRepository = userRepository;
        this.accountFactory = accountFactory;
        this.accountsQueryParser = accountsQueryParser;
        this.customerAOService = customerAOService;
        this.categoryAOService = categoryAOService;
        // Both caches get names derived from this class's name, a loader, and a 30-minute
        // expiration policy, so an entry goes stale at most that long after it is loaded unless a
        // write here evicts it sooner.
        this.accountCacheById = objectCacheFactory.getCache(getClass().getName() + ".account.id.cache", new AccountAOServiceImpl.AccountIdLoader(), CacheExpirationPolicyBuilder.minutes(30));
        this.accountCacheByKey = objectCacheFactory.getCache(getClass().getName() + ".account.key.cache", new AccountAOServiceImpl.AccountKeyLoader(), CacheExpirationPolicyBuilder.minutes(30));
    }

    /**
     * Loads one account by id straight from the entity table. ENTITY_TO_ACCOUNT turns a missing
     * row into null.
     */
    private class AccountIdLoader implements ObjectCache.CacheLoader<Integer, CacheObject<Account>> {
        @Override
        public CacheObject<Account> load(@Nonnull Integer accountId) {
            log.debug("AccountKeyLoader.load for account id: " + accountId);
            CacheObject<Account> accountCacheObject = new CacheObject<>(ENTITY_TO_ACCOUNT.apply(getAccountEntityById(accountId)));
            Account value = accountCacheObject.getValue();
            if (value != null) {
                // Seeds the key cache with the same CacheObject, so a later lookup by this
                // account's key needs no query. A miss is not copied, because there is no key to
                // store it under.
                accountCacheByKey.put(value.getKey(), accountCacheObject);
            }
            return accountCacheObject;
        }
    }

    /**
     * Loads one account by key with an equality query over all account columns. If no row matches,
     * it returns a CacheObject holding null.
     */
    private class AccountKeyLoader implements ObjectCache.CacheLoader<String, CacheObject<Account>> {
        @Override
        public CacheObject<Account> load(@Nonnull String accountKey) {
            log.debug("AccountKeyLoader.load for account key: " + accountKey);
            Query query = new QueryBuilder().add(new QueryBuilder.Clause(ACCOUNT.KEY.name(), "=", accountKey)).build(ACCOUNT.valuesToString());
            Collection<Account> accounts = getAccountsByQuery(query);
            // Only the first match is used. The iterator is taken twice, which works because each
            // iterator() call on the transformed view starts over from the beginning.
            if (accounts.iterator().hasNext()) {
                Account account = accounts.iterator().next();
                if(account!=null) {
                    CacheObject<Account> accountCacheObject = new CacheObject<>(account);
                    // Mirrors AccountIdLoader by seeding the id cache with the same wrapper
                    // object.
                    accountCacheById.put(account.getId(), accountCacheObject);
                    return accountCacheObject;
                }
            }
            return new CacheObject<>(null);
        }
    }

    @Override
    public Account getAccountByKey(String accountKey) {
        // Returns null for an unknown key, because the loader caches a CacheObject wrapping null
        // rather than failing.
        return accountCacheByKey.get(accountKey).getValue();
    }

    @Override
    public Account getAccountById(int accountId) {
        return accountCacheById.get(accountId).getValue();
    }

    @Override
    public Account getAccountByName(final String accountName) {
        // The two-argument getAccounts does not skip archived accounts, so an archived account can
        // be returned. When several accounts share a name, the first one streamed wins.
        Collection<Account> accounts = getAccounts(ACCOUNT.NAME.name(), accountName);
        if (accounts.isEmpty()) {
            return null;
        } else {
            return accounts.iterator().next();
        }
    }


    @Override
    public Collection<Account> getAllAccounts() {
        // Passes true, so accounts with status ARCHIVED are left out.
        return getAccounts(true);
    }

    @Override
    public Collection<Account> getAccounts(boolean skipArchivedAccounts) {
        return getAccounts(new QueryBuilder(), skipArchivedAccounts);
    }

    @Override
    public Collection<Account> getAccountsByConjunctionSearch(AccountSearchParams params) {
        // Every non-empty parameter array adds one IN clause, and the clauses are ANDed together.
        // An empty params object therefore yields every account, archived ones included, since no
        // status filter is added.
        final QueryBuilder queryBuilder = new QueryBuilder();
        queryBuilder.addAlias(AccountEntity.class, ACCOUNT.getAlias());

        if (ArrayUtils.isNotEmpty(params.getCustomerIds())) {
            queryBuilder.add(new QueryBuilder.InClause(ACCOUNT.CUSTOMER_ID.name(), Sets.newHashSet(params.getCustomerIds())));
        }

        if (ArrayUtils.isNotEmpty(params.getCategoryIds())) {
            queryBuilder.add(new QueryBuilder.InClause(ACCOUNT.CATEGORY_ID.name(), Sets.newHashSet(params.getCategoryIds())));
        }

        if(ArrayUtils.isNotEmpty(params.getAccountKeys())) {
            queryBuilder.add(new QueryBuilder.InClause(ACCOUNT.KEY.name(), Sets.newHashSet(params.getAccountKeys())));
        }

        if(ArrayUtils.isNotEmpty(params.getAccountIds())) {
            // Only the id column is alias-qualified, because the category join below can bring in
            // a second table that also has an ID column.
            queryBuilder.add(new QueryBuilder.InClause(ACCOUNT.getAlias(true) + ACCOUNT.ID.name(), Sets.newHashSet(params.getAccountIds())));
        }

        Query query;
        // When category-type ids are given, the accumulated clauses are combined with a join to
        // the category table. Otherwise the query reads the account table alone.
        if (ArrayUtils.isNotEmpty(params.getCategoryTypeIds())) {
            query = getAccountAndCategoryTypeJoinQuery(queryBuilder, Sets.newHashSet(params.getCategoryTypeIds()));
        } else {
            query = queryBuilder.build(ACCOUNT.valuesToString());
        }

        return getAccountsByQuery(query);
    }



    @Override
    public Collection<Account> getGlobalAccounts() {
        // Uses the two-argument getAccounts, so archived global accounts are included.
        return getAccounts(ACCOUNT.GLOBAL.name(), true);
    }

    @Override
    public Collection<Account> getOpenGlobalAccounts() {
        QueryBuilder queryBuilder = new QueryBuilder();
        queryBuilder.add(new QueryBuilder.Clause(ACCOUNT.GLOBAL.name(), "=", true));
        // Excludes CLOSED here, and getAccounts(queryBuilder, true) also excludes ARCHIVED, so
        // only accounts in neither of those statuses remain.
        queryBuilder.add(new QueryBuilder.Clause(ACCOUNT.STATUS.name(), "!=", Account.Status.CLOSED));

        return getAccounts(queryBuilder, true);
    }

    @Override
    public Collection<Account> getAccountsByLead(TempoUser lead) {
        // Matches on the stored lead key. Accounts whose lead was saved as a username (an inactive
        // user, see getKeyIfUserExistsElseUsername) are not matched by a key lookup.
        return getAccounts(ACCOUNT.LEAD.name(), lead.getKey());
    }

    @Override
    public Collection<Account> getAccountsByCategory(Category category, boolean skipArchived) {
        return getAccounts(ACCOUNT.CATEGORY_ID.name(), category.getId(), skipArchived);
    }

    @Override
    public Collection<Account> getAccountsByCategories(Set<Integer> categoryIds) {
        // Archived accounts are skipped, because getAccountsByRelationIds passes true.
        return getAccountsByRelationIds(ACCOUNT.CATEGORY_ID.name(), categoryIds);
    }

    @Override
    public Collection<Account> getAccountsByCategoryType(CategoryType categoryType) {
        // Returns null, not an empty collection, for a null category type.
        // getAccountsByCategoryTypes does the same for a null id set.
        if (categoryType == null) {
            return null;
        }
        return getAccountsByCategoryTypes(Sets.newHashSet(categoryType.getId()));
    }

    @Override
    public Collection<Account> getAccountsByCategoryTypes(Set<Integer> categoryTypeIds) {
        if (categoryTypeIds == null) {
            return null;
        }
        return getAccountsByQuery(getAccountAndCategoryTypeJoinQuery(new QueryBuilder(), categoryTypeIds));
    }

    @Override
    public Collection<Account> getAccountsByCustomer(Customer customer, boolean skipArchived) {
        return getAccounts(ACCOUNT.CUSTOMER_ID.name(), customer.getId(), skipArchived);
    }

    @Override
    public Collection<Account> getAccountsByCustomers(Set<Integer> customerIds) {
        return getAccountsByRelationIds(ACCOUNT.CUSTOMER_ID.name(), customerIds);
    }

    /**
     * Builds an IN query on one foreign-key column and always skips archived accounts.
     */
    private Collection<Account> getAccountsByRelationIds(String whereAttribute, Set<Integer> ids) {
        QueryBuilder queryBuilder = new QueryBuilder();
        queryBuilder.add(new QueryBuilder.InClause(whereAttribute, ids));
        return getAccounts(queryBuilder, true);
    }

    @Override
    public Collection<Account> getAccountsByCustomer(Customer customer, Account.Status status) {
        QueryBuilder queryBuilder = new QueryBuilder();
        queryBuilder.add(new QueryBuilder.Clause(ACCOUNT.CUSTOMER_ID.name(), "=", customer.getId()));
        // Status is compared by its enum name here, while the scope and count queries pass the
        // enum value itself to the clause.
        queryBuilder.add(new QueryBuilder.Clause(ACCOUNT.STATUS.name(), "=", status.name()));

        // Passes false, so asking for ARCHIVED still returns archived accounts instead of
        // filtering them away.
        return getAccounts(queryBuilder, false);
    }

    @Override
    public Collection<Account> getAccountsByStatus(Account.Status status) {
        return getAccounts(ACCOUNT.STATUS.name(), status.name(), false);
    }

    @Override
    public Collection<Account> getAccountsByScope(long scopeId, AccountLink.ScopeType scopeType) {
        // Joins accounts to their links for one scope id and scope type. No status filter is
        // added, so archived accounts are included.
        return getAccountsByQuery(getAccountAndAccountLinkJoinQuery(getAccountsByScopeQueryBuilder(scopeId, scopeType)));
    }

    @Override
    public Collection<Account> getAccountsByScopes(Collection<Long> scopeIds, AccountLink.ScopeType scopeType) {
        return getAccountsByQuery(getAccountAndAccountLinkJoinQuery(getAccountsByScopeQueryBuilder(scopeIds, scopeType)));
    }

    @Override
    public Collection<Account> getOpenLinkedAccounts(long scopeId, AccountLink.ScopeType scopeType) {
        return getAccountsByQuery(getOpenLinkedAccountsQuery(scopeId, scopeType));
    }

    @Override
    public int getNumberOfOpenLinkedAccounts(long scopeId, AccountLink.ScopeType scopeType) {
        final Query query = getOpenLinkedAccountsQuery(scopeId, scopeType);
        // Counts over the same distinct join query that getOpenLinkedAccounts streams, so an
        // account linked twice to the scope is counted once.
        return ao.count(AccountEntity.class, query);
    }

    @Override
    public int getNumberOfOpenGlobalAccounts() {
        QueryBuilder queryBuilder = new QueryBuilder();
        queryBuilder.add(new QueryBuilder.Clause(ACCOUNT.GLOBAL.name(), "=", true));
        queryBuilder.add(new QueryBuilder.Clause(ACCOUNT.STATUS.name(), "=", Account.Status.OPEN));
        // Selects only the ID column, which is enough for counting.
        return ao.count(AccountEntity.class, queryBuilder.build(ACCOUNT.ID.name()));
    }

    @Override
    public int getNumberOfAccountsWithStatus(Account.Status accountStatus) {
        QueryBuilder queryBuilder = new QueryBuilder();
        queryBuilder.add(new QueryBuilder.Clause(ACCOUNT.STATUS.name(), "=", accountStatus));
        return ao.count(AccountEntity.class, queryBuilder.build(ACCOUNT.ID.name()));
    }

    @Override
    public Account getDefaultAccount(long scopeId, AccountLink.ScopeType scopeType) {
        // Starts from the scope filter and also requires the link's DEFAULT_ACCOUNT flag. Both
        // conditions name the link table's alias, so they apply to the joined link row.
        final QueryBuilder queryBuilder = getAccountsByScopeQueryBuilder(scopeId, scopeType)
                .addAlias(AccountEntity.class, ACCOUNT.getAlias())
                .add(new QueryBuilder.Clause(AccountLinkEntity.ACCOUNT_LINK.getAlias(true) + AccountLinkEntity.ACCOUNT_LINK.DEFAULT_ACCOUNT.name(), "=", true));
        final Collection<Account> accountsByQuery = getAccountsByQuery(getAccountAndAccountLinkJoinQuery(queryBuilder));

        // Returns the first default account found, or null when the scope has none. No status
        // filter is applied.
        return accountsByQuery.iterator().hasNext() ? accountsByQuery.iterator().next() : null;
    }

    /**
     * Wraps the one scope id in a list and asks for OPEN accounts only.
     */
    private Query getOpenLinkedAccountsQuery(long scopeId, AccountLink.ScopeType scopeType) {
        return getAccountAndAccountLinkJoinQuery(getLinkedAccountsQueryBuilder(Lists.newArrayList(scopeId), scopeType, Account.Status.OPEN));
    }

    /**
     * A non-null status restricts the query to exactly that status. A null status keeps every
     * status except ARCHIVED.
     */
    private QueryBuilder getLinkedAccountsQueryBuilder(List<Long> scopeIds, AccountLink.ScopeType scopeType, Account.Status status) {
        final QueryBuilder queryBuilder = getAccountsByScopeQueryBuilder(scopeIds, scopeType);

        if (status != null) {
            queryBuilder.add(new QueryBuilder.Clause(ACCOUNT.getAlias(true) + ACCOUNT.STATUS.name(), "=", status));
        } else {
            queryBuilder.add(new QueryBuilder.Clause(ACCOUNT.getAlias(true) + ACCOUNT.STATUS.name(), "!=", Account.Status.ARCHIVED));
        }

        // Registering the account alias again is harmless, because getAccountsByScopeQueryBuilder
        // already registered it.
        queryBuilder.addAlias(AccountEntity.class, ACCOUNT.getAlias());

        return queryBuilder;
    }

    private QueryBuilder getAccountsByScopeQueryBuilder(long scopeId, AccountLink.ScopeType scopeType) {
        return getAccountsByScopeQueryBuilder(Lists.newArrayList(scopeId), scopeType);
    }

    /**
     * Conditions are written against the link table's alias, so a builder made here is only usable
     * once getAccountAndAccountLinkJoinQuery adds the join.
     */
    private QueryBuilder getAccountsByScopeQueryBuilder(Collection<Long> scopeIds, AccountLink.ScopeType scopeType) {
        return new QueryBuilder()
                .addAlias(AccountEntity.class, ACCOUNT.getAlias())
                .add(new QueryBuilder.InClause(AccountLinkEntity.ACCOUNT_LINK.getAlias(true) + AccountLinkEntity.ACCOUNT_LINK.SCOPE.name(), scopeIds))
                .add(new QueryBuilder.Clause(AccountLinkEntity.ACCOUNT_LINK.getAlias(true) + AccountLinkEntity.ACCOUNT_LINK.SCOPE_TYPE.name(), "=", scopeType));
    }

    /**
     * Joins each account to its link rows on account ID = link ACCOUNT_ID and applies distinct.
     * Without distinct, an account with two matching links, say for scope ids 10 and 11, would
     * appear twice.
     */
    private Query getAccountAndAccountLinkJoinQuery(QueryBuilder queryBuilder) {
        return queryBuilder
                .addAlias(AccountLinkEntity.class, AccountLinkEntity.ACCOUNT_LINK.getAlias())
                .build(ACCOUNT.valuesToString())
                .join(AccountLinkEntity.class,
                        ACCOUNT.getAlias(true) + ACCOUNT.ID.name() + " = " + AccountLinkEntity.ACCOUNT_LINK.getAlias(true) + AccountLinkEntity.ACCOUNT_LINK.ACCOUNT_ID.name())
                .distinct();
    }

    /**
     * Adds the category-type IN clause and joins each account's CATEGORY_ID to the category
     * table's ID. Accounts without a category are dropped by this join.
     */
    private Query getAccountAndCategoryTypeJoinQuery(QueryBuilder queryBuilder, Collection<Integer> categoryTypeIds) {
        return queryBuilder
                .add(new QueryBuilder.InClause(CategoryEntity.CATEGORY.getAlias(true) + CategoryEntity.CATEGORY.CATEGORY_TYPE_ID.name(), categoryTypeIds))
                .addAlias(AccountEntity.class, ACCOUNT.getAlias())
                .addAlias(CategoryEntity.class, CategoryEntity.CATEGORY.getAlias())
                .build(ACCOUNT.valuesToString())
                .join(CategoryEntity.class,
                        ACCOUNT.getAlias(true) + ACCOUNT.CATEGORY_ID.name() + " = " + CategoryEntity.CATEGORY.getAlias(true) + AttributeEntity.ATTRIBUTE.ID.name());
    }

    @Override
    public Collection<Account> searchAccounts(String tqlQuery, String query, Locale locale) {
        long start = System.currentTimeMillis();

        // Turns the query-language string into an ActiveObjects query that selects all account
        // columns.
        final Query aoQuery = accountsQueryParser.buildAOQuery(tqlQuery, ACCOUNT.valuesToString());

        // All accounts matching the query
        Collection<AccountEntity> accountEntities = Sets.newLinkedHashSet();
        // A LinkedHashSet keeps the order in which rows are streamed, which is the order used
        // until AccountsSorter reorders the result.
        ao.stream(AccountEntity.class, aoQuery, accountEntities::add);

        if (StringUtils.isNotBlank(query)) {
            // retainAll keeps only the entities accepted by containsSearch. A blank text query
            // skips this step and keeps every entity the parsed query matched.
            accountEntities.retainAll(filterAccountsBySearch(accountEntities, query));
        }

        long end = System.currentTimeMillis();
        log.debug("Finish AO search by query: \"" + tqlQuery + "\"" +
                (StringUtils.isNotBlank(query) ? " and textsearch: \"" + query + "\"" : "") +
                ". Took " + (end - start) + " ms.");

        // Sort results if requested with ORDER BY clause
        AccountsSorter accountsSorter = new AccountsSorter(accountsQueryParser.parseOrderClause(tqlQuery), locale);
        // The ORDER BY part is parsed from the same query string. The locale is passed to the
        // sorter together with the entities converted through ENTITY_TO_ACCOUNT.
        return accountsSorter.sortAccounts(Collections2.transform(accountEntities, ENTITY_TO_ACCOUNT));
    }

    @Override
    public Collection<String> getUsersAssociatedWithAccounts() {
        final Set<String> users = Sets.newHashSet();

        // Streams every account without a query and collects both lead and contact keys. The set
        // drops duplicates, and empty values are skipped.
        ao.stream(AccountEntity.class, new EntityStreamCallback<AccountEntity, Integer>() {
            @Override
            public void onRowRead(AccountEntity accountEntity) {
                if (StringUtils.isNotEmpty(accountEntity.getContact())) {
                    users.add(accountEntity.getContact());
                }

                if (StringUtils.isNotEmpty(accountEntity.getLead())) {
                    users.add(accountEntity.getLead());
                }
            }
        });

        return users;
    }

    /**
     * Returns a lazy Guava filter view over the given collection. The predicate runs only when the
     * view is queried, as retainAll does in searchAccounts.
     */
    private Collection<AccountEntity> filterAccountsBySearch(Collection<AccountEntity> accountEntities, final String search) {
        return Collections2.filter(accountEntities, new Predicate<AccountEntity>() {
            @Override
            public boolean apply(AccountEntity accountEntity) {
                return containsSearch(accountEntity, search);
            }
        });
    }

    private boolean containsSearch(AccountEntity accountEntity, String search) {
        // Matching is case-insensitive and uses substring checks. Each later check runs only if
        // the earlier ones failed; for example, a search for "acme" on an account named "ACME
        // Corp" matches here without any user or customer lookup.
        boolean containsSearch = StringUtils.containsIgnoreCase(accountEntity.getName(), search) || StringUtils.containsIgnoreCase(accountEntity.getKey(), search);
        // The lead and contact keys are resolved to users so their display names can be matched. A
        // null user counts as no match.
        if (!containsSearch && accountEntity.getLead() != null) {
            // Search lead
            TempoUser leadUser = userRepository.getUserByKeyEvenWhenUnknown(accountEntity.getLead());
            containsSearch = leadUser != null && StringUtils.containsIgnoreCase(leadUser.getDisplayName(), search);
        }
        if (!containsSearch && accountEntity.getContact() != null) {
            // Search contact
            TempoUser contactUser = userRepository.getUserByKeyEvenWhenUnknown(accountEntity.getContact());
            containsSearch = contactUser != null && StringUtils.containsIgnoreCase(contactUser.getDisplayName(), search);
        }
        if (!containsSearch && accountEntity.getCustomer() != null) {
            // Search customer name
            Customer customer = customerAOService.getAttributeById(accountEntity.getCustomer().getID());
            containsSearch = customer != null && StringUtils.containsIgnoreCase(customer.getName(), search);
        }
        if (!containsSearch && accountEntity.getCategory() != null) {
            // Search category name
            Category category = categoryAOService.getAttributeById(accountEntity.getCategory().getID());
            containsSearch = category != null && StringUtils.containsIgnoreCase(category.getName(), search);
        }
        return containsSearch;
    }

    @Override
    public Account createAccount(Account account) {
        // Creates the row with key, name, lead, status and global flag set at insert time. A null
        // lead stays null here, while updateAccount stores an empty string.
        AccountEntity entity = ao.create(AccountEntity.class
                , new DBParam(ACCOUNT.KEY.name(), account.getKey())
                , new DBParam(ACCOUNT.NAME.name(), account.getName())
                , new DBParam(ACCOUNT.LEAD.name(), getKeyIfUserExistsElseUsername(account.getTempoLead()))
                , new DBParam(ACCOUNT.STATUS.name(), account.getStatus())
                , new DBParam(ACCOUNT.GLOBAL.name(), account.isGlobal()));

        // A contact is set only when it has a non-blank key. Otherwise the contact column keeps
        // its initial value.
        if (account.getTempoContact() != null && StringUtils.isNotBlank(account.getTempoContact().getKey())) {
            entity.setContact(getKeyIfUserExistsElseUsername(account.getTempoContact()));
        }
        if (account.getCustomer() != null) {
            entity.setCustomer(getCustomerEntityById(account.getCustomer().getId()));
        }
        if (account.getCategory() != null) {
            entity.setCategory(getCategoryEntityById(account.getCategory().getId()));
        }
        if (account.getMonthlyBudget() != null) {
            entity.setMonthlyBudget(account.getMonthlyBudget());
        }

        // The optional fields set after create reach the database only with this save, and the
        // cache eviction follows it.
        entity.save();
        // Evicts by id and by key, in case either cache still holds a cached miss for this
        // account.
        accountCacheById.remove(entity.getID());
        accountCacheByKey.remove(entity.getKey());
        return ENTITY_TO_ACCOUNT.apply(entity);
    }

    @Override
    public Account updateAccount(Account account) {
        // Returns null when the id has no row, instead of throwing as unsetCategory and
        // unsetCustomer do.
        AccountEntity accountEntity = getAccountEntityById(account.getId());

        if (accountEntity == null) {
            return null;
        }

        accountEntity.setName(account.getName());
        // Every field is overwritten from the given account, so a null contact, customer, category
        // or budget clears the stored value. The key is never updated, which keeps the key-cache
        // eviction below pointing at the right entry.
        accountEntity.setContact(account.getTempoContact() == null ? null : getKeyIfUserExistsElseUsername(account.getTempoContact()));
        if(account.getTempoLead() == null)
            log.debug("Lead is null when updating account " + account.getKey() + " - " + account.getName());
        // A missing lead is stored as an empty string rather than null, while createAccount stores
        // null. getLeads therefore skips "" for accounts that had their lead cleared on update.
        accountEntity.setLead(account.getTempoLead() == null ? "" : getKeyIfUserExistsElseUsername(account.getTempoLead()));
        accountEntity.setStatus(account.getStatus());
        accountEntity.setMonthlyBudget(account.getMonthlyBudget());
        accountEntity.setGlobal(account.isGlobal());
        // Related entities are fetched again by id, so an id with no row stores a null relation.
        accountEntity.setCustomer(account.getCustomer() == null ? null : getCustomerEntityById(account.getCustomer().getId()));
        accountEntity.setCategory(account.getCategory() == null ? null : getCategoryEntityById(account.getCategory().getId()));
        accountEntity.save();
        // Eviction follows the save, so the next read by id or key reloads the updated row.
        accountCacheById.remove(accountEntity.getID());
        accountCacheByKey.remove(accountEntity.getKey());
        return ENTITY_TO_ACCOUNT.apply(accountEntity);
    }

    @Override
    public Account unsetCategory(Account acc) throws Exception {
        // Fails with a plain checked Exception when the id has no row.
        AccountEntity accountEntity = getAccountEntityById(acc.getId());

        if (accountEntity == null) {
            throw new Exception("Account parameter has an ID that doesn't exist in the database.");
        }

        accountEntity.setCategory(null);
        accountEntity.save();
        accountCacheById.remove(accountEntity.getID());
        accountCacheByKey.remove(accountEntity.getKey());

        // The returned Account is rebuilt from the caller's object, not reloaded.
        return accountFactory.createBuilder(acc).categoryId(0).build();
    }

    @Override
    public Account unsetCustomer(Account acc) throws Exception {
        AccountEntity accountEntity = getAccountEntityById(acc.getId());

        if (accountEntity == null) {
            throw new Exception("Account parameter has an ID that doesn't exist in the database.");
        }

        accountEntity.setCustomer(null);
        accountEntity.save();
        accountCacheById.remove(accountEntity.getID());
        accountCacheByKey.remove(accountEntity.getKey());

        // As in unsetCategory, the returned Account is rebuilt from the caller's object.
        return accountFactory.createBuilder(acc).customerId(0).build();
    }

    @Override
    public boolean deleteAccount(int id) {
        // Returns false, and evicts nothing, when no row has this id.
        AccountEntity accountEntity = ao.get(AccountEntity.class, id);

        if (accountEntity != null) {
            ao.delete(accountEntity);
            accountCacheById.remove(accountEntity.getID());
            accountCacheByKey.remove(accountEntity.getKey());
            return true;
        }
        return false;
    }

    @Override
    public Collection<String> getLeads() {
        final Collection<String> leads = Sets.newHashSet();
        // Reads only the ID and LEAD columns, and the set removes duplicate leads shared by
        // several accounts.
        ao.stream(AccountEntity.class, Query.select(ACCOUNT.ID.name() + "," + ACCOUNT.LEAD.name()), new EntityStreamCallback<AccountEntity, Integer>() {
            @Override
            public void onRowRead(AccountEntity accountEntity) {
                // Empty-string leads, written by updateAccount, are skipped here.
                if (StringUtils.isNotEmpty(accountEntity.getLead())) {
                    leads.add(accountEntity.getLead());
                }
            }
        });
        return leads;
    }

    @Override
    public boolean isUserAccountLead(TempoUser user) {
        // Counts rows whose LEAD equals the user's key, so true means the user leads at least one
        // account, whatever its status.
        final Query query = new QueryBuilder()
                .add(new QueryBuilder.Clause(ACCOUNT.LEAD.name(), "=", user.getKey()))
                .build(ACCOUNT.ID.name() + "," + ACCOUNT.LEAD.name());
        return ao.count(AccountEntity.class, query) > 0;
    }

    @Override
    public void removeUsersAccountsFromCache(TempoUser user) {
        // Does nothing for a null user or a blank key. Otherwise it evicts every account where the
        // user is lead or contact, so cached Accounts rebuild their user objects on the next read.
        if (user != null && StringUtils.isNotBlank(user.getKey())) {
            final Query query = new QueryBuilder()
                    .add(new QueryBuilder.Clause(ACCOUNT.LEAD.name(), "=", user.getKey()))
                    .or(new QueryBuilder().add(new QueryBuilder.Clause(ACCOUNT.CONTACT.name(), "=", user.getKey())))
                    .build(ACCOUNT.ID.name() + "," + ACCOUNT.KEY.name());
            for (Account account : getAccountsByQuery(query)) {
                accountCacheById.remove(account.getId());
                accountCacheByKey.remove(account.getKey());
            }
        }
    }

    /**
     * Shared converter from entity to Account. Because Collections2.transform returns a lazy view,
     * it runs again each time a returned collection is iterated, including the user lookups for
     * lead and contact.
     */
    private Function<AccountEntity, Account> ENTITY_TO_ACCOUNT = new Function<AccountEntity, Account>() {
        @Override
        public Account apply(AccountEntity accountEntity) {
            if (accountEntity == null) {
                return null;
            }

            CustomerEntity customerEntity = accountEntity.getCustomer();
            CategoryEntity categoryEntity = accountEntity.getCategory();
            // Missing customer or category relations become id 0. Lead and contact are resolved
            // through getUserByKeyEvenWhenUnknown rather than copied as raw keys.
            DefaultAccountBuilderFactory.Builder accountBuilder = accountFactory.createBuilder(accountEntity.getKey(), accountEntity.getName(), userRepository.getUserByKeyEvenWhenUnknown(accountEntity.getLead()), accountEntity.getStatus())
                    .id(accountEntity.getID())
                    .monthlyBudget(accountEntity.getMonthlyBudget())
                    .customerId(customerEntity != null ? customerEntity.getID() : 0)
                    .categoryId(categoryEntity != null ? categoryEntity.getID() : 0)
                    .contact(userRepository.getUserByKeyEvenWhenUnknown(accountEntity.getContact()))
                    .global(accountEntity.isGlobal());
            return accountBuilder.build();
        }
    };

    private AccountEntity getAccountEntityById(int id) {
        return ao.get(AccountEntity.class, id);
    }

    private Collection<Account> getAccounts(String whereAttribute, Object attributeValue) {
        // Archived accounts are not skipped by this overload.
        return getAccounts(whereAttribute, attributeValue, false);
    }

    private Collection<Account> getAccounts(String whereAttribute, Object attributeValue, boolean skipArchivedAccounts) {
        QueryBuilder queryBuilder = new QueryBuilder();
        queryBuilder.add(new QueryBuilder.Clause(whereAttribute, "=", attributeValue));
        return getAccounts(queryBuilder, skipArchivedAccounts);
    }

    /**
     * With skipArchivedAccounts true, an extra STATUS != ARCHIVED clause is ANDed to whatever the
     * builder already holds.
     */
    private Collection<Account> getAccounts(QueryBuilder queryBuilder, boolean skipArchivedAccounts) {
        if (skipArchivedAccounts) {
            queryBuilder.add(new QueryBuilder.Clause(ACCOUNT.STATUS.name(), "!=", Account.Status.ARCHIVED));
        }

        // Selects all account columns, so converted Accounts have every field loaded.
        return getAccountsByQuery(queryBuilder.build(ACCOUNT.valuesToString()));
    }

    private Collection<Account> getAccountsByQuery(Query query) {
        // Entities are collected in stream order. The returned collection is a lazy view over this
        // set, not a copied list.
        Collection<AccountEntity> accountEntities = Sets.newLinkedHashSet();

        ao.stream(AccountEntity.class, query, new EntityStreamCallback<AccountEntity, Integer>() {
            @Override
            public void onRowRead(AccountEntity accountEntity) {
                accountEntities.add(accountEntity);
            }
        });

        return Collections2.transform(accountEntities, ENTITY_TO_ACCOUNT);
    }

    private CategoryEntity getCategoryEntityById(final int id) {
        return ao.get(CategoryEntity.class, id);
    }

    private CustomerEntity getCustomerEntityById(final int id) {
        return ao.get(CustomerEntity.class, id);
    }

    /**
     * Returns the user's key if the user is active, otherwise the username.
     */
    private String getKeyIfUserExistsElseUsername(final TempoUser user) {
        if (user == null)
            return null;
        // Active users are stored by key, and inactive users by username. For example, an inactive
        // lead whose key differs from the username is saved under the username.
        return user.isActive() ? user.getKey() : user.getUsername();
    }
}
