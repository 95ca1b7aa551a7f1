/*
 * Answers a JQL function that takes no arguments with the global accounts from the account
 * service. Both the minimum argument count and validate work from a count of zero.
 */
package com.pridedor.accounts.customfield.jql;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.jql.query.QueryCreationContext;
import com.atlassian.jira.util.MessageSet;
import com.atlassian.query.clause.TerminalClause;
import com.atlassian.query.operand.FunctionOperand;
import com.google.common.collect.Lists;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.account.api.AccountService;

import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnull;

public class GlobalAccountsJqlFunction extends AbstractAccountsJqlFunction {

    public GlobalAccountsJqlFunction(AccountService accountService) {
        super(accountService);
    }

    @Override
    List<Account> filterAccounts(@Nonnull QueryCreationContext context, @Nonnull FunctionOperand operand, @Nonnull TerminalClause clause, Collection<Account> accounts) {
        // If the service outcome is invalid, this empty list is returned, so the function matches
        // no accounts instead of failing.
        List<Account> filteredAccounts = Lists.newArrayList();

        ServiceOutcome<Collection<Account>> globalAccounts = getAccountService().getGlobalAccounts();
        if (globalAccounts.isValid()) {
            filteredAccounts.addAll(globalAccounts.getReturnedValue());
        }

        return filteredAccounts;
    }

    @Override
    public int getMinimumNumberOfExpectedArguments() {
        // Lets the function be called with no arguments; validate checks the count against the
        // same value of zero.
        return 0;
    }

    @Override
    public MessageSet validate(@Nonnull FunctionOperand operand) {
        return validateNumberOfArgs(operand, 0);
    }
}
