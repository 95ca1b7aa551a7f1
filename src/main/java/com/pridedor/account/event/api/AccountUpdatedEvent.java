package com.pridedor.account.event.api;

import com.pridedor.account.api.AccountDto;

/**
 * Event that is created when an Account is updated.
 *
 * @see AccountCreatedEvent
 * @see AccountDeletedEvent
 * @see AccountDto
 */
public class AccountUpdatedEvent extends AccountEvent {
    /**
     * The account is stored as given; equality is the same as for the other account events.
     */
    public AccountUpdatedEvent(final AccountDto account) {
        super(account);
    }
}
