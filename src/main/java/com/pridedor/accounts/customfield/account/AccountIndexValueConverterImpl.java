/*
 * Resolves account references to index ids by asking the account service. Each single lookup
 * returns the found account's id, or null when the outcome is invalid or holds no account.
 * convertToIndexValue chains these lookups for a literal, trying key first, then id, then name.
 */
package com.pridedor.accounts.customfield.account;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.jql.operand.QueryLiteral;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.account.api.AccountService;

import org.apache.commons.lang.math.NumberUtils;

public class AccountIndexValueConverterImpl implements AccountIndexValueConverter {
    private final AccountService accountService;

    public AccountIndexValueConverterImpl(AccountService accountService) {
        this.accountService = accountService;
    }

    @Override
    public String convertToIndexValue(QueryLiteral rawValue) {
        // An empty literal maps to no index value.
        if (rawValue.isEmpty()) {
            return null;
        } else {
            // see if it is already valid
            if (rawValue.getLongValue() != null) {
                // A numeric literal is passed through as its string form, without checking that
                // the account exists.
                return rawValue.asString();
            } else if (rawValue.getStringValue() != null) {
                // Order matters: a key wins over an id, and an id wins over a name, so a key "100"
                // beats account 100. Example: "ACC" found as a key returns that account's id; "42"
                // that is not a key returns "42" if account 42 exists; otherwise the name lookup
                // runs.
                final Integer indexValueKey = convertToIndexValueKey(rawValue.getStringValue());
                if (indexValueKey != null) {
                    return Integer.toString(indexValueKey);
                } else {
                    // if it looks like a number then try it as an account id
                    if (NumberUtils.isNumber(rawValue.getStringValue())) {
                        // isNumber also accepts forms such as "4.2", and toLong returns 0 for
                        // strings it cannot parse as a long, so such input is looked up as account
                        // 0.
                        final Integer indexValueId = convertToIndexValueId(NumberUtils.toLong(rawValue.getStringValue()));
                        if (indexValueId != null) {
                            return Integer.toString(indexValueId);
                        }
                    }

                    // see if we have something with a matching name
                    final Integer indexValueName = convertToIndexValueName(rawValue.getStringValue());
                    if (indexValueName != null) {
                        return Integer.toString(indexValueName);
                    }
                }
            }
        }

        return null;
    }

    @Override
    public Integer convertToIndexValueKey(String accountKey) {
        final ServiceOutcome<Account> accountByKey = accountService.getAccountByKey(accountKey);
        // valid account
        if (accountByKey.isValid() && accountByKey.getReturnedValue() != null) {
            return accountByKey.getReturnedValue().getId();
        }
        return null;
    }

    @Override
    public Integer convertToIndexValueName(final String accountName) {
        final ServiceOutcome<Account> accountByName = accountService.getAccountByName(accountName);
        // valid account
        if (accountByName.isValid() && accountByName.getReturnedValue() != null) {
            return accountByName.getReturnedValue().getId();
        }

        return null;
    }

    @Override
    public Integer convertToIndexValueId(final Long accountId) {
        // The Long is narrowed with intValue before the lookup, so ids beyond int range wrap.
        final ServiceOutcome<Account> accountById = accountService.getAccountById(accountId.intValue());
        if (accountById.isValid() && accountById.getReturnedValue() != null) {
            return accountById.getReturnedValue().getId();
        }
        return null;

    }
}
