package com.pridedor.account.event.api;

import com.pridedor.account.api.AccountDto;

/**
 * Event that is created when an Account is created.
 *
 * @see AccountDeletedEvent
 * @see AccountUpdatedEvent
 * @see AccountDto
 */
public class AccountCreatedEvent extends AccountEvent {
    /**
     * The account is handed to AccountEvent as given, with no null check and no copy.
     */
    public AccountCreatedEvent(final AccountDto account) {
        super(account);
    }
}
