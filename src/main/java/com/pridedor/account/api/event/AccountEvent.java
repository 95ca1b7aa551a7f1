/*
 * Base for account events: it holds one AccountDto and implements the platform Event interface.
 * Equality and hash code use only the account, so events of different subclasses that wrap equal
 * accounts compare equal. toString prints the concrete class name followed directly by the account
 * text.
 */
package com.pridedor.account.api.event;

import com.pridedor.account.api.AccountDto;
import com.pridedor.platform.api.event.Event;

import java.util.Objects;

public abstract class AccountEvent implements Event {

    private final AccountDto account;

    public AccountEvent(final AccountDto account) {
        this.account = account;
    }

    public AccountDto getAccount() {
        return this.account;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof AccountEvent)) {
            return false;
        }

        final AccountEvent accountEvent = (AccountEvent) obj;

        return Objects.equals(this.getAccount(), accountEvent.getAccount());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.getAccount());
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + account.toString();
    }
}
