/*
 * Answers a JQL function call with the accounts whose status matches any of its arguments. It
 * turns the arguments into one OR'd account search and returns what the account service finds.
 * validate is a separate step that only rejects blank arguments, adding one error per blank one;
 * filterAccounts does no checking of its own.
 */
package com.pridedor.accounts.customfield.jql;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.jql.query.QueryCreationContext;
import com.atlassian.jira.util.MessageSet;
import com.atlassian.jira.util.MessageSetImpl;
import com.atlassian.query.clause.TerminalClause;
import com.atlassian.query.operand.FunctionOperand;
import com.google.common.collect.Lists;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.account.api.AccountSearchModel;
import com.pridedor.accounts.account.api.AccountService;

import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;

public class AccountsByStatusJqlFunction extends AbstractAccountsJqlFunction {
    public AccountsByStatusJqlFunction(AccountService accountService) {
        super(accountService);
    }

    @Override
    List<Account> filterAccounts(@Nonnull QueryCreationContext context, @Nonnull FunctionOperand operand, @Nonnull TerminalClause clause, Collection<Account> accounts) {

        // An invalid search outcome leaves this list empty, so a failed search yields no accounts
        // rather than an error.
        List<Account> filteredAccounts = Lists.newArrayList();
        Collection<String> queries = Lists.newArrayList();

        // Each argument becomes one status clause, appended without quoting; for arguments OPEN
        // and CLOSED the joined query is "status =OPEN OR status =CLOSED".
        for (String arg : operand.getArgs()) {
            queries.add("status =" + arg);
        }

        String statusQuery = StringUtils.join(queries, " OR ");

        ServiceOutcome<AccountSearchModel> accountsByStatusQuery = getAccountService().searchAccounts(statusQuery, null, null, null);
        if (accountsByStatusQuery.isValid()) {
            filteredAccounts.addAll(accountsByStatusQuery.getReturnedValue().getAccounts());
        }
        return filteredAccounts;
    }

    @Override
    public MessageSet validate(@Nonnull FunctionOperand operand) {
        MessageSetImpl messageSet = new MessageSetImpl();
        for (String arg : operand.getArgs()) {
            if (StringUtils.isBlank(arg)) {
                // The offending argument is passed as the message parameter.
                messageSet.addErrorMessage(getI18n().getText("tempo-accounts.jql.status.error.search_invalid", arg));
            }
        }
        return messageSet;
    }
}
