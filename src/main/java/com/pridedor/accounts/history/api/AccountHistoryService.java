/*
 * Contract for a user's recently used accounts: list the latest ones, fetch the single latest, and
 * record a use. Each TempoUser overload converts the user with JiraUserUtils and delegates to its
 * ApplicationUser form, so implementations supply only the three ApplicationUser methods.
 */
package com.pridedor.accounts.history.api;

import com.atlassian.jira.user.ApplicationUser;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.jira.user.JiraUserUtils;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface AccountHistoryService
{
    @Nonnull
    default List<Account> getRecentAccounts(@Nullable TempoUser user, int count)
    {
        return getRecentAccounts(JiraUserUtils.toApplicationUser(user), count);
    }

    @Nonnull
    List<Account> getRecentAccounts(@Nullable ApplicationUser user, int count);

    @Nullable
    default Account getMostRecentAccount(@Nullable TempoUser searcher)
    {
        return getMostRecentAccount(JiraUserUtils.toApplicationUser(searcher));
    }

    @Nullable
    Account getMostRecentAccount(@Nullable ApplicationUser user);

    /**
     * Both the user and the account may be null, so implementations must accept either.
     */
    default void storeAccount(@Nullable TempoUser user, @Nullable final Account account)
    {
        storeAccount(JiraUserUtils.toApplicationUser(user), account);
    }

    void storeAccount(@Nullable ApplicationUser user, @Nullable final Account account);
}
