/*
 * Holds the AccountDto passed at construction and bases equality and hash code on that account
 * alone.
 */
package com.pridedor.account.event.api;

import com.pridedor.account.api.AccountDto;
import com.pridedor.platform.api.event.Event;

import java.util.Objects;

/**
 * Parent class for all Account related events.
 */
public abstract class AccountEvent implements Event {
    private final AccountDto account;

    public AccountEvent(AccountDto account) {
        this.account = account;
    }

    public AccountDto getAccount() {
        return this.account;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) { return true; }
        // Checks against AccountEvent rather than the runtime class, so a created and a deleted
        // event carrying equal accounts compare equal.
        if (!(o instanceof AccountEvent)) { return false; }
        final AccountEvent that = (AccountEvent) o;
        return Objects.equals(getAccount(), that.getAccount());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getAccount());
    }
}
