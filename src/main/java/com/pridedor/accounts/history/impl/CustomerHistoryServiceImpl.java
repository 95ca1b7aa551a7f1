/*
 * Customer history built on AbstractHistoryService. It stores customer ids under the "tempo-cust"
 * history type, resolves them through CustomerService.getAttributeById, and exposes them through
 * the CustomerHistoryService methods, each of which delegates directly to the base class.
 */
package com.pridedor.accounts.history.impl;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.UserHistoryItem;
import com.atlassian.jira.user.UserHistoryManager;
import com.pridedor.accounts.attributes.api.Customer;
import com.pridedor.accounts.attributes.api.CustomerService;
import com.pridedor.accounts.history.api.CustomerHistoryService;
import com.pridedor.platform.api.user.TempoUser;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class CustomerHistoryServiceImpl extends AbstractHistoryService<Customer> implements CustomerHistoryService
{
    private final CustomerService customerService;
    /**
     * Differs from the account history type, so customer and account entries are stored and read
     * separately for the same user.
     */
    private UserHistoryItem.Type customerHistoryType = new UserHistoryItem.Type("tempo-cust");

    public CustomerHistoryServiceImpl(CustomerService customerService, UserHistoryManager userHistoryManager)
    {
        super(userHistoryManager);
        this.customerService = customerService;
    }

    @Nonnull
    @Override
    public List<Customer> getRecentCustomers(@Nullable ApplicationUser user, int count)
    {
        return getRecent(user, count);
    }

    @Nullable
    @Override
    public Customer getMostRecentCustomer(@Nullable ApplicationUser user)
    {
        return getMostRecent(user);
    }

    @Override
    public void storeCustomer(@Nullable ApplicationUser user, @Nullable Customer customer)
    {
        store(user, customer);
    }

    @Override
    protected Customer getHistoryObjectById(int id)
    {
        ServiceOutcome<Customer> customerResult = customerService.getAttributeById(id);
        // Invalid lookups map to null, and getRecent then skips that entry.
        return customerResult.isValid() ? customerResult.getReturnedValue() : null;
    }

    @Override
    protected UserHistoryItem.Type getHistoryItemType()
    {
        return customerHistoryType;
    }

    @Override
    protected int getHistoryObjectId(Customer customer)
    {
        // Stored as the history entity id and parsed back to an int by getRecent.
        return customer.getId();
    }

    @Override
    protected boolean hasUserPermissionForHistoryObject(TempoUser user, Customer historyObject)
    {
        // No permission filter applies: every customer that still resolves is returned, whoever
        // the user is.
        return true;
    }
}
