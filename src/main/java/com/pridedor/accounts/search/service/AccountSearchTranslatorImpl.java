package com.pridedor.accounts.search.service;

import com.pridedor.accounts.account.ao.AccountAOService;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.search.api.AccountIdentifier;
import com.pridedor.accounts.search.api.AccountSearchParams;
import com.pridedor.accounts.search.api.AccountSearchTranslator;
import com.pridedor.accounts.search.api.TranslatedAccountSearch;

import java.util.Collection;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AccountSearchTranslatorImpl implements AccountSearchTranslator {
    private final AccountAOService accountAOService;

    @Autowired
    public AccountSearchTranslatorImpl(AccountAOService accountAOService){
        this.accountAOService = accountAOService;
    }

    /**
     * Goal is to translate the given inputs into a list of account IDs / keys. If there are no results, this should
     * return a translated search indicating that the query should be stopped.
     */
    @Override
    public TranslatedAccountSearch translate(AccountSearchParams accountSearchParams) {
        // An empty parameter set means no account filtering at all, so the database is not
        // queried.
        if (accountSearchParams.isEmpty()) {
            return TranslatedAccountSearch.aNonFilteredSearch();
        }

        // The search is a conjunction: an account must match every given parameter to be returned.
        Collection<Account> accounts = accountAOService.getAccountsByConjunctionSearch(accountSearchParams);
        if (!accounts.isEmpty()) {
            return anAccountFilteredSearch(accounts);
        }

        // Parameters were given but no account matched them, so the caller should end the query
        // rather than run it unfiltered.
        return TranslatedAccountSearch.aSearchThatShouldNotContinue();
    }

    /**
     * Returns a filtered search over the IDs and keys of the given accounts.
     */
    private static TranslatedAccountSearch anAccountFilteredSearch(final Collection<Account> filteredAccounts) {
        // Each account becomes an identifier holding both its ID, widened to long, and its key.
        return TranslatedAccountSearch.aFilteredSearch(filteredAccounts.stream()
            .map(account -> new AccountIdentifier(account.getId(), account.getKey()))
            .collect(Collectors.toList()));
    }
}
