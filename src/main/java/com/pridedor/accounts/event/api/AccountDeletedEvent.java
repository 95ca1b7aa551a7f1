package com.pridedor.accounts.event.api;

import com.pridedor.accounts.account.api.Account;

/**
 * This event is sent when an {@link Account} gets deleted
 *
 */
public class AccountDeletedEvent extends AccountEvent {
    /**
     * Hands the account to AccountEvent as the event data, unchecked here.
     */
    public AccountDeletedEvent(final Account eventData) {
        super(eventData);
    }
}
