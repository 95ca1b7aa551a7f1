/*
 * AccountEvent subtype adding no state; its class alone marks an update.
 */
package com.pridedor.account.api.event;

import com.pridedor.account.api.AccountDto;

public class AccountUpdatedEvent extends AccountEvent {

    public AccountUpdatedEvent(final AccountDto account) {
        super(account);
    }

}
