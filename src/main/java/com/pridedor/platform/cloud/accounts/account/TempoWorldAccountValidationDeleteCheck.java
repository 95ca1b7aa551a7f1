/*
 * Account delete check that never raises an objection: every call returns a new, empty error
 * collection, whatever account is passed, including null. It is registered as a Spring component
 * so it can be injected as the AccountValidationDeleteCheck.
 */
package com.pridedor.platform.cloud.accounts.account;

import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.account.api.AccountValidationDeleteCheck;

import org.springframework.stereotype.Component;

@Component
public class TempoWorldAccountValidationDeleteCheck implements AccountValidationDeleteCheck
{
    @Override
    public ErrorCollection canDeleteAccount(final Account account)
    {
        return new SimpleErrorCollection();
    }
}
