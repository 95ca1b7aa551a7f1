/*
 * Turns account lifecycle changes into events on the shared EventPublisher. Callers invoke the
 * dispatch method that matches what happened to an account, and that method wraps the account in
 * the matching event type and publishes it at once. Created, updated and deleted events carry a
 * DTO built from the account by AccountDtoBuilder.
 */
package com.pridedor.accounts.event;

import com.pridedor.account.api.event.AccountCreatedEvent;
import com.pridedor.account.api.event.AccountDeletedEvent;
import com.pridedor.account.api.event.AccountUpdatedEvent;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.account.api.AccountDtoBuilder;
import com.pridedor.accounts.event.api.AccountCategoryChangedEvent;
import com.pridedor.platform.api.event.EventPublisher;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AccountEventManager
{
    private final EventPublisher eventPublisher;

    @Autowired
    public AccountEventManager(EventPublisher eventPublisher)
    {
        this.eventPublisher = eventPublisher;
    }

    public void dispatchAccountDeletedEvent(final Account account)
    {
        eventPublisher.publish(new AccountDeletedEvent(AccountDtoBuilder.from(account)));
    }

    public void dispatchAccountCategoryChangedEvent(final Account account)
    {
        // Unlike the other three events, this one is built from the Account object itself rather
        // than from a DTO, so its listeners receive the domain type.
        eventPublisher.publish(new AccountCategoryChangedEvent(account));
    }

    public void dispatchAccountUpdatedEvent(final Account updatedAccount)
    {
        eventPublisher.publish(new AccountUpdatedEvent(AccountDtoBuilder.from(updatedAccount)));
    }

    public void dispatchAccountCreatedEvent(final Account account)
    {
        eventPublisher.publish(new AccountCreatedEvent(AccountDtoBuilder.from(account)));
    }
}
