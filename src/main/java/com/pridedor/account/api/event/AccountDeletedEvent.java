package com.pridedor.account.api.event;

import com.pridedor.account.api.AccountDto;

/**
 * This event is fired when an account is deleted.
 */
public class AccountDeletedEvent extends AccountEvent {

    public AccountDeletedEvent(final AccountDto account) {
        super(account);
    }

}
