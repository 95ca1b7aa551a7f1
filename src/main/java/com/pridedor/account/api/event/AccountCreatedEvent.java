/*
 * AccountEvent subtype adding no state; its class alone marks creation.
 */
package com.pridedor.account.api.event;

import com.pridedor.account.api.AccountDto;

public class AccountCreatedEvent extends AccountEvent {

    public AccountCreatedEvent(final AccountDto account) {
        super(account);
    }

}
