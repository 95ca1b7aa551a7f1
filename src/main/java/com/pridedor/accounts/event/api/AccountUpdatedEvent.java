package com.pridedor.accounts.event.api;

import com.pridedor.accounts.account.api.Account;

/**
 * This event is sent when an {@link Account} gets updated
 *
 */
public class AccountUpdatedEvent extends AccountEvent {
    /**
     * Hands the account to AccountEvent as the event data, unchecked here.
     */
    public AccountUpdatedEvent(final Account eventData) {
        super(eventData);
    }
}
