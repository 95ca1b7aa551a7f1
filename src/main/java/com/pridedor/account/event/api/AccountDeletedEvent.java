package com.pridedor.account.event.api;

import com.pridedor.account.api.AccountDto;

/**
 * Event that is created when an Account is deleted.
 *
 * @see AccountCreatedEvent
 * @see AccountUpdatedEvent
 * @see AccountDto
 */
public class AccountDeletedEvent extends AccountEvent {
    /**
     * Carries the account as given; any AccountEvent with an equal account compares equal to this
     * event.
     */
    public AccountDeletedEvent(final AccountDto account) {
        super(account);
    }
}
