/*
 * Contract for a user's recently used customers, mirroring the account history service but taking
 * only ApplicationUser: list the latest customers, fetch the most recent one, or record one.
 */
package com.pridedor.accounts.history.api;

import com.atlassian.jira.user.ApplicationUser;
import com.pridedor.accounts.attributes.api.Customer;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface CustomerHistoryService
{
    @Nonnull
    List<Customer> getRecentCustomers(@Nullable ApplicationUser user, int count);

    @Nullable
    Customer getMostRecentCustomer(@Nullable ApplicationUser user);

    void storeCustomer(@Nullable ApplicationUser user, @Nullable final Customer customer);
}
