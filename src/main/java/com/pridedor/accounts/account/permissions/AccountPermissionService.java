package com.pridedor.accounts.account.permissions;

import com.atlassian.jira.util.ErrorCollection;
import com.pridedor.accounts.account.api.Account;

/**
 * Contract for account permission checks. The ErrorCollection methods report denial as errors and
 * never throw; the boolean methods answer the same questions as a plain yes or no.
 */
public interface AccountPermissionService
{
    /**
     * Returns a non-empty collection, keyed "project", when the project does not exist or the
     * current user cannot browse it.
     */
    ErrorCollection currentUserHasBrowsePermission(long projectId);

    /**
     * Checks and retrieves a list of errors if there are any if the current user has permission to add, modify and edit accounts
     *
     * @param account the account
     *
     * @return an ErrorCollection with the errors found
     */
    ErrorCollection checkManageAccountPermission(Account account);

    /**
     * Checks and retrieves a list of errors if there are any if the current user has permission to add, modify and edit
     * any account.
     *
     * @return an ErrorCollection with the errors found
     */
    ErrorCollection checkManageAccountsPermission();

    /**
     * Checks if the user has browse Account permission.
     *
     * @param account a Tempo account instance
     *
     * @return true if the user has browse account permission, otherwise false.
     */
    public boolean hasBrowseAccountPermission(Account account);

    /**
     * Checks if the user can config accounts.
     *
     * @return true if the user can config accounts, otherwise false.
     */
    public boolean hasManageAccountPermission();
}
