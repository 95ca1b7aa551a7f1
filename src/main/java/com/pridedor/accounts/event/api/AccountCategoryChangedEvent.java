/*
 * Event subtype of AccountEvent that only hands its account to the base constructor.
 */
package com.pridedor.accounts.event.api;

import com.pridedor.accounts.account.api.Account;

public class AccountCategoryChangedEvent extends AccountEvent {
	public AccountCategoryChangedEvent(final Account account) {
		super(account);
	}

}
