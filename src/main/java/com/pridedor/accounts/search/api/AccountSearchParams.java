/*
 * Holds optional filter arrays for an account search, which are set fluently through the with
 * methods, and reports whether any filter was given at all. Arrays that were never set stay null.
 */
package com.pridedor.accounts.search.api;

import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class AccountSearchParams
{
    private Long[] accountIds;
    private String[] accountKeys;
    private Integer[] customerIds;
    private Integer[] categoryIds;
    private Integer[] categoryTypeIds;

    public Long[] getAccountIds()
    {
        return accountIds;
    }

    public String[] getAccountKeys()
    {
        return accountKeys;
    }

    public Integer[] getCustomerIds()
    {
        return customerIds;
    }

    public Integer[] getCategoryIds()
    {
        return categoryIds;
    }

    public Integer[] getCategoryTypeIds()
    {
        return categoryTypeIds;
    }

    /**
     * Each with method stores the array reference as given and returns this, so calls can be
     * chained.
     */
    public AccountSearchParams withAccountIds(Long[] accountIds)
    {
        this.accountIds = accountIds;

        return this;
    }

    public AccountSearchParams withAccountKeys(String[] accountKeys)
    {
        this.accountKeys = accountKeys;

        return this;
    }

    public AccountSearchParams withCustomerIds(Integer[] ids)
    {
        this.customerIds = ids;

        return this;
    }

    public AccountSearchParams withCategoryIds(Integer[] ids)
    {
        this.categoryIds = ids;

        return this;
    }

    public AccountSearchParams withCategoryTypeIds(Integer[] ids)
    {
        this.categoryTypeIds = ids;

        return this;
    }

    /**
     * Returns true only when all five arrays are null or have no elements; for example, accountIds
     * set to new Long[0] with the rest null counts as empty, while a single customer id makes it
     * non-empty.
     */
    public boolean isEmpty()
    {
        return arePropertiesEmpty(Lists.newArrayList(accountIds, accountKeys, customerIds, categoryIds, categoryTypeIds));
    }

    static boolean arePropertiesEmpty(List<Object[]> props)
    {
        for (Object[] prop : props)
        {
            // Stops at the first array with at least one element; ArrayUtils.isNotEmpty treats
            // null as empty, so null entries are simply skipped.
            if (ArrayUtils.isNotEmpty(prop))
            {
                return false;
            }
        }

        return true;
    }
}
