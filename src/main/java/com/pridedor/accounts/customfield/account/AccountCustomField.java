package com.pridedor.accounts.customfield.account;

import com.pridedor.accounts.account.api.Account;

import java.util.Comparator;

/**
 * The account custom field's shared parts: the order of its values.
 */
public final class AccountCustomField {
    /**
     * Accounts in their natural order; issues without an account sort last.
     */
    public static final Comparator<Account> ACCOUNT_COMPARATOR = Comparator.nullsLast(Comparator.<Account>naturalOrder());

    private AccountCustomField() {
    }
}
