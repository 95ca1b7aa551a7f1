package com.pridedor.accounts.event.api;

import com.pridedor.accounts.account.api.Account;
import com.pridedor.platform.api.event.Event;

/**
 * Base class for events that carry an {@link Account}.
 */
public abstract class AccountEvent implements Event {
    private final Account account;

    /**
     * The account is stored as given, without a null check.
     */
    public AccountEvent(final Account account) {
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }
}
