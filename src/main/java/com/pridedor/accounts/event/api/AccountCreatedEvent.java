package com.pridedor.accounts.event.api;

import com.pridedor.accounts.account.api.Account;

/**
 * This event is sent when an {@link com.pridedor.accounts.account.api.Account} gets created
 *
 */
public class AccountCreatedEvent extends AccountEvent {
    /**
     * Hands the account to AccountEvent as the event data, passed along unchanged.
     */
    public AccountCreatedEvent(final Account eventData) {
        super(eventData);
    }
}
