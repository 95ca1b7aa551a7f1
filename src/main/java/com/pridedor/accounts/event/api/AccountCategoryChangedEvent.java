package com.pridedor.accounts.event.api;

import com.pridedor.accounts.account.api.Account;

/**
 * Event carrying the changed account; adds no state beyond AccountEvent.
 */
public class AccountChangedEvent extends AccountEvent {
	public AccountChangedEvent(final Account account) {
		super(account);
	}

}
