/*
 * Result of translating account search parameters: no account filter, a fixed set of accounts, or
 * a signal to stop searching. A static factory creates each case, and shouldContinueSearch is
 * false only for results from aSearchThatShouldNotContinue.
 */
package com.pridedor.accounts.search.api;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class TranslatedAccountSearch
{
    private boolean shouldContinueSearch = true;
    private Collection<AccountIdentifier> filteredAccounts;

    private TranslatedAccountSearch(Collection<AccountIdentifier> filteredAccounts)
    {
        this.filteredAccounts = filteredAccounts;
    }


    private TranslatedAccountSearch()
    {
        this.filteredAccounts = Lists.newArrayList();
    }

    public boolean isShouldContinueSearch()
    {
        return shouldContinueSearch;
    }

    /**
     * An empty collection counts as non-filtered, which is also true of a stop result and of a
     * filtered search given an empty collection, so check isShouldContinueSearch first.
     */
    public boolean isNonFilteredSearch()
    {
        return filteredAccounts.isEmpty();
    }

    public List<Long> getAccountIds()
    {
        return filteredAccounts.stream().map(accountIdentifier -> accountIdentifier.getId()).collect(Collectors.toList());
    }

    public List<String> getAccountKeys()
    {
        return filteredAccounts.stream().map(accountIdentifier -> accountIdentifier.getKey()).collect(Collectors.toList());
    }

    public static TranslatedAccountSearch aNonFilteredSearch()
    {
        return new TranslatedAccountSearch();
    }

    /**
     * The collection is kept by reference and must not be null, because isNonFilteredSearch and
     * both getters read it directly.
     */
    public static TranslatedAccountSearch aFilteredSearch(Collection<AccountIdentifier> filteredAccounts)
    {
        return new TranslatedAccountSearch(filteredAccounts);
    }

    public static TranslatedAccountSearch aSearchThatShouldNotContinue()
    {
        TranslatedAccountSearch translatedAccountSearch = new TranslatedAccountSearch();
        translatedAccountSearch.shouldContinueSearch = false;

        return translatedAccountSearch;
    }
}
