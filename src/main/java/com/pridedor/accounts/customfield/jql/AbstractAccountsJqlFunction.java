/*
 * Base for JQL functions that expand into account ids. getValues loads every account through
 * AccountService, hands them to the subclass's filterAccounts, and turns each account returned
 * into a query literal carrying the account id. Validation goes through validate(user, operand,
 * clause), which forwards to the overridable validate(operand); by default that demands exactly
 * one argument.
 */
package com.pridedor.accounts.customfield.jql;

import com.atlassian.jira.JiraDataType;
import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.jql.operand.QueryLiteral;
import com.atlassian.jira.jql.query.QueryCreationContext;
import com.atlassian.jira.plugin.jql.function.AbstractJqlFunction;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.MessageSet;
import com.atlassian.query.clause.TerminalClause;
import com.atlassian.query.operand.FunctionOperand;
import com.google.common.collect.Lists;
import com.pridedor.accounts.AccountConstants;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.account.api.AccountService;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

public abstract class AbstractAccountsJqlFunction extends AbstractJqlFunction {

    private final AccountService accountService;
    /**
     * Argument that subclasses may treat as a request for every category or category type.
     */
    protected static final String ALL_QUERY = "*";

    public AbstractAccountsJqlFunction(AccountService accountService) {
        this.accountService = accountService;
    }

    @Nonnull
    @Override
    public List<QueryLiteral> getValues(@Nonnull QueryCreationContext context, @Nonnull FunctionOperand operand, @Nonnull TerminalClause clause) {
        final List<QueryLiteral> literals = Lists.newArrayList();

        // A failed load yields an empty literal list rather than an error.
        final ServiceOutcome<Collection<Account>> accounts = getAccountService().getAccounts(true);

        if (!accounts.isValid()) {
            return Collections.emptyList();
        }

        // Literals follow the order of the subclass's list and keep any duplicates in it.
        final List<Account> filteredAccounts = filterAccounts(context, operand, clause, accounts.getReturnedValue());
        for (final Account account : filteredAccounts) {
            literals.add(new QueryLiteral(operand, account.getId()));
        }

        return literals;
    }

    /**
     * Package-private, so only subclasses in this package can implement it; the accounts passed in
     * are the full set loaded by getValues.
     */
    abstract List<Account> filterAccounts(@Nonnull QueryCreationContext context, @Nonnull FunctionOperand operand, @Nonnull TerminalClause clause, Collection<Account> accounts);

    @Nonnull
    @Override
    public JiraDataType getDataType() {
        return AccountConstants.ACCOUNT_DATA_TYPE;
    }

    @Override
    public int getMinimumNumberOfExpectedArguments() {
        return 1;
    }

    @Nonnull
    @Override
    public MessageSet validate(ApplicationUser user, @Nonnull FunctionOperand operand, @Nonnull TerminalClause clause) {
        return validate(operand);
    }

    protected MessageSet validate(@Nonnull FunctionOperand operand) {
        return validateNumberOfArgs(operand, 1);
    }

    public AccountService getAccountService() {
        return accountService;
    }
}
