/*
 * Expands to the accounts of customers matching the arguments. Every argument, "*" included, goes
 * to the customer search, since there is no wildcard branch. The accounts of each customer found
 * are gathered from AccountService and narrowed to those loaded by the base class. Validation runs
 * the same search and fails any argument that finds no customer.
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
import com.pridedor.accounts.account.api.AccountService;
import com.pridedor.accounts.attributes.api.Customer;
import com.pridedor.accounts.attributes.impl.CustomerServiceImpl;

import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnull;

public class AccountsByCustomerJqlFunction extends AbstractAccountsJqlFunction {

    /**
     * Typed as the implementation class rather than an interface, so a CustomerServiceImpl
     * instance must be supplied.
     */
    private final CustomerServiceImpl customerService;

    public AccountsByCustomerJqlFunction(AccountService accountService, CustomerServiceImpl customerService) {
        super(accountService);
        this.customerService = customerService;
    }

    @Override
    List<Account> filterAccounts(@Nonnull QueryCreationContext context, @Nonnull FunctionOperand operand, @Nonnull TerminalClause clause, Collection<Account> accounts) {
        // Failed customer searches are skipped. retainAll keeps only accounts present in the list
        // from getValues, by Account equality; an account under two matched customers stays in the
        // list twice.
        List<Account> filteredAccounts = Lists.newArrayList();

        for (final String arg : operand.getArgs()) {
            final ServiceOutcome<Collection<Customer>> customerResult = customerService.searchAttributes(arg);

            if (!customerResult.isValid()) {
                continue;
            }

            for (final Customer customer : customerResult.getReturnedValue()) {
                // A failed account lookup skips only that customer.
                final ServiceOutcome<Collection<Account>> accountsByCustomer = getAccountService().getAccountsByCustomer(customer, true);
                if (accountsByCustomer.isValid()) {
                    filteredAccounts.addAll(Lists.newArrayList(accountsByCustomer.getReturnedValue()));
                }
            }
        }

        filteredAccounts.retainAll(Lists.newArrayList(accounts));
        return filteredAccounts;
    }

    @Override
    public MessageSet validate(@Nonnull FunctionOperand operand) {
        MessageSetImpl messageSet = new MessageSetImpl();

        for (final String arg : operand.getArgs()) {
            final ServiceOutcome<Collection<Customer>> customersBySearch = customerService.searchAttributes(arg);
            if (!customersBySearch.isValid() || customersBySearch.getReturnedValue().isEmpty()) {
                messageSet.addErrorMessage(getI18n().getText("tempo-accounts.jql.customer.error.search_invalid", arg));
            }
        }

        return messageSet;
    }
}
