/*
 * Deletes the rate tables scoped to an account when that account is deleted. Spring calls
 * afterPropertiesSet, which subscribes this listener to the event publisher, and destroy, which
 * unsubscribes it. Between those two calls, each AccountDeletedEvent that carries an account
 * triggers one deletion keyed by that account's id.
 */
package com.pridedor.accounts.listener;

import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.pridedor.account.api.AccountDto;
import com.pridedor.account.api.event.AccountDeletedEvent;
import com.pridedor.accounts.rates.ao.RateAOService;
import com.pridedor.accounts.rates.api.RateTable;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * component listening to AccountDeletedEvent
 */
public class AccountEventListener implements InitializingBean, DisposableBean {

    private final EventPublisher eventPublisher;
    private final RateAOService rateAOService;

    public AccountEventListener(EventPublisher eventPublisher, RateAOService rateAOService) {
        this.eventPublisher = eventPublisher;
        this.rateAOService = rateAOService;
    }

    @EventListener
    public void onAccountDeleteEvent(AccountDeletedEvent accountDeletedEvent) {
        AccountDto account = accountDeletedEvent.getAccount();
        // An event without an account has no id to scope the deletion, so it is ignored.
        if (account != null) {
            rateAOService.deleteRateTableByScope(RateTable.ScopeType.ACCOUNT, account.getId());
        }
    }

    @Override
    public void destroy() throws Exception {
        eventPublisher.unregister(this);
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Subscribing here, after Spring has finished building the bean, keeps events from
        // reaching a half-built listener.
        eventPublisher.register(this);
    }
}
