/*
 * Creates account builders, either copying an existing Account or starting from key, name, lead
 * and status.
 */
package com.pridedor.accounts.account.api;

import com.pridedor.platform.api.user.TempoUser;

public interface AccountBuilderFactory {
    DefaultAccountBuilderFactory.Builder createBuilder(Account account);

    DefaultAccountBuilderFactory.Builder createBuilder(final String key, final String name, final TempoUser lead, final Account.Status status);
}
