package com.pridedor.accounts.importer.api;

import com.pridedor.accounts.account.api.Account;

import java.util.Collection;
import java.util.List;

/**
 * Interface for exporting accounts as CSV
 */
public interface AccountsExporter {

    /**
     * Returns the lines of the CSV file to be exported for the given collection of accounts.
     */
    List<String> buildAccountsExportLines(String templateName, Collection<Account> expAccounts);
    
}
