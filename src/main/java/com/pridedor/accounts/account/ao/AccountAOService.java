/*
 * Storage-side contract for accounts. Lookups by key, id, name, lead, category, customer, status
 * and link scope all return Account domain objects rather than entities. Writes (create, update,
 * unsetting category or customer, delete, and removing a user's accounts from the cache) carry the
 * Active Objects @Transactional annotation, so each runs inside one transaction. The read methods
 * do not carry it. Several count methods sit beside the matching collection queries for callers
 * that need only a number.
 */
package com.pridedor.accounts.account.ao;

import com.atlassian.activeobjects.tx.Transactional;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.attributes.api.Category;
import com.pridedor.accounts.attributes.api.CategoryType;
import com.pridedor.accounts.attributes.api.Customer;
import com.pridedor.accounts.link.api.AccountLink;
import com.pridedor.accounts.search.api.AccountSearchParams;
import com.pridedor.platform.api.user.TempoUser;

import java.util.Collection;
import java.util.Locale;
import java.util.Set;

public interface AccountAOService {

    Account getAccountByKey(final String key);

    Account getAccountById(final int id);

    Account getAccountByName(String name);

    Collection<Account> getAllAccounts();

    /**
     * When the flag is true, archived accounts are left out of the result.
     */
    Collection<Account> getAccounts(final boolean skipArchivedAccounts);

    /**
     * Conjunction search: every criterion set in the params must hold for an account to be
     * returned.
     */
    Collection<Account> getAccountsByConjunctionSearch(AccountSearchParams searchParams);

    Collection<Account> getGlobalAccounts();

    Collection<Account> getOpenGlobalAccounts();

    Collection<Account> getAccountsByLead(final TempoUser lead);

    Collection<Account> getAccountsByCategory(final Category category, boolean skipArchived);

    Collection<Account> getAccountsByCategories(final Set<Integer> categoryIds);

    Collection<Account> getAccountsByCategoryType(final CategoryType categoryType);

    Collection<Account> getAccountsByCategoryTypes(final Set<Integer> categoryTypeIds);

    Collection<Account> getAccountsByCustomer(final Customer customer, final boolean skipArchived);

    Collection<Account> getAccountsByCustomers(final Set<Integer> customersIds);

    Collection<Account> getAccountsByCustomer(final Customer customer, final Account.Status status);

    Collection<Account> getAccountsByStatus(final Account.Status status);

    /**
     * A scope is addressed by the pair of id and ScopeType; the plural form takes many ids but a
     * single type.
     */
    Collection<Account> getAccountsByScope(final long scopeId, final AccountLink.ScopeType scopeType);

    Collection<Account> getAccountsByScopes(final Collection<Long> scopeIds, final AccountLink.ScopeType scopeType);

    Collection<Account> getOpenLinkedAccounts(final long scopeId, final AccountLink.ScopeType scopeType);

    int getNumberOfOpenLinkedAccounts(final long scopeId, final AccountLink.ScopeType scopeType);

    int getNumberOfOpenGlobalAccounts();

    int getNumberOfAccountsWithStatus(final Account.Status status);

    Account getDefaultAccount(final long scopeId, final AccountLink.ScopeType scopeType);

    /**
     * TQL query and free-text query are passed together; locale sets the sort order of the
     * result.
     */
    Collection<Account> searchAccounts(final String tqlQuery, String query, final Locale locale);

    Collection<String> getUsersAssociatedWithAccounts();

    /**
     * Takes an Account value and returns an Account, so callers should use the returned instance
     * rather than the argument afterwards.
     */
    @Transactional
    Account createAccount(final Account account);

    @Transactional
    Account updateAccount(final Account account);

    /**
     * Declared to throw Exception, so every caller must catch or rethrow a checked exception; the
     * same holds for unsetCustomer.
     */
    @Transactional
    Account unsetCategory(final Account account) throws Exception;

    @Transactional
    Account unsetCustomer(final Account account) throws Exception;

    /**
     * Takes only the id and reports the outcome as a boolean rather than returning the removed
     * account.
     */
    @Transactional
    boolean deleteAccount(int id);

    Collection<String> getLeads();

    boolean isUserAccountLead(final TempoUser user);

    /**
     * Marked transactional even though it returns nothing, so any store changes it makes commit or
     * roll back together.
     */
    @Transactional
    void removeUsersAccountsFromCache(final TempoUser user);

}
