package com.pridedor.accounts.account.api;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.accounts.attributes.api.Category;
import com.pridedor.accounts.attributes.api.CategoryType;
import com.pridedor.accounts.attributes.api.Customer;
import com.pridedor.accounts.link.api.AccountLink;
import com.pridedor.platform.api.user.TempoUser;

import java.util.Collection;
import java.util.Set;

/**
 * Service operations for accounts; every result comes back wrapped in a ServiceOutcome so callers
 * get either a value or error details.
 */
public interface AccountService
{
    ServiceOutcome<Account> createAccount( Account account );

    /**
     * The Boolean outcome reports whether the account with this id was deleted.
     */
    ServiceOutcome<Boolean> deleteAccount( int accountId );

    ServiceOutcome<Account> updateAccount( Account account );

    ServiceOutcome<Account> getAccountById( int accountId );

    ServiceOutcome<Account> getAccountByKey( String accountKey );

    ServiceOutcome<Account> getAccountByName( String accountName );

    /**
     * @deprecated use {@link #getCurrentAccountForIssue(long)} instead
     */
    @Deprecated
    ServiceOutcome<Account> getCurrentAccountForIssue( String issueKey );

    /**
     * Retrieve the most current account for an issue.
     *
     * @param issueId Issue ID for which to get account
     */
    ServiceOutcome<Account> getCurrentAccountForIssue( long issueId );

    ServiceOutcome<Collection<Account>> getAccountsByLead( TempoUser lead );

    /**
     * When skipArchived is true, archived accounts are left out of the result.
     */
    ServiceOutcome<Collection<Account>> getAccountsByCategory( Category category, boolean skipArchived );

    ServiceOutcome<Collection<Account>> getAccountsByCategoryType( CategoryType categoryType );

    /**
     * When skipArchived is true, archived accounts are left out of the result.
     */
    ServiceOutcome<Collection<Account>> getAccountsByCustomer( Customer customer, boolean skipArchived );

    ServiceOutcome<Collection<Account>> getAccountsByCustomer( Customer customer, Account.Status status );

    ServiceOutcome<Collection<Account>> getAccountsByStatus( Account.Status status );

    ServiceOutcome<Collection<Account>> getAccountsByProject( long projectId );

    ServiceOutcome<Collection<Account>> getAllAccounts();

    /**
     * Passing true leaves archived accounts out of the result; getAllAccounts takes no such flag.
     */
    ServiceOutcome<Collection<Account>> getAccounts( boolean skipArchivedAccounts );

    ServiceOutcome<Collection<Account>> getGlobalAccounts();

    ServiceOutcome<Collection<Account>> getOpenGlobalAccounts();

    /**
     * The scopeId and scopeType pair names the scope that the accounts are linked to, with only
     * open accounts counted.
     */
    ServiceOutcome<Collection<Account>> getOpenLinkedAccounts( final Long scopeId, final AccountLink.ScopeType scopeType );

    ServiceOutcome<Integer> getNumberOfOpenLinkedAccounts( final Long scopeId, final AccountLink.ScopeType scopeType );

    ServiceOutcome<Integer> getNumberOfOpenGlobalAccounts();

    ServiceOutcome<Integer> getNumberOfAccountsWithStatus( Account.Status status );

    /**
     * Resolves the default account for the scope given by the id and scopeType pair.
     */
    ServiceOutcome<Account> getDefaultAccount( Long id, AccountLink.ScopeType scopeType );

    ServiceOutcome<Collection<TempoUser>> getTempoLeads();

    ServiceOutcome<Boolean> isUserAccountLead( TempoUser user );

    /**
     * All four arguments are nullable wrapper or reference types, so any of them may be omitted.
     */
    ServiceOutcome<AccountSearchModel> searchAccounts( String tqlQuery, String query,
                                                       Integer limit, Integer offset );

    /**
     * Resolves only the numeric id for a key, without returning the whole account.
     */
    ServiceOutcome<Integer> getAccountId( String key );

    ServiceOutcome<Collection<Account>> getAccountsByCustomers( Set<Integer> customerIds );

    ServiceOutcome<Collection<Account>> getAccountsByCategories( Set<Integer> categoryIds );

    ServiceOutcome<Collection<Account>> getAccountsByCategoryTypes( Set<Integer> categoryTypeIds );
}
