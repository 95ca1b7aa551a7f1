package com.pridedor.accounts.account.api;

import com.atlassian.jira.util.ErrorCollection;

/**
 * Hook that decides whether an account may be removed; it runs before deletion.
 */
public interface AccountValidationDeleteCheck
{

    /**
     * Check if the account can be deleted.
     * @return an error collection with account specific errors, or empty errors otherwise.
     */
    ErrorCollection canDeleteAccount( Account account );

}
