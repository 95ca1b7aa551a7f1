/*
 * Expands to the accounts of categories that match the function's arguments. Each argument is
 * either "*", meaning every category, or a search string passed to CategoryService. The accounts
 * of each category found are gathered from AccountService. Validation rejects only blank arguments
 * and, by overriding the base check, allows any number of them.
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
import com.pridedor.accounts.attributes.api.Category;
import com.pridedor.accounts.attributes.api.CategoryService;

import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;

public class AccountsByCategoryJqlFunction extends AbstractAccountsJqlFunction {

    private final CategoryService categoryService;

    public AccountsByCategoryJqlFunction(AccountService accountService, CategoryService categoryService) {
        super(accountService);
        this.categoryService = categoryService;
    }

    @Override
    List<Account> filterAccounts(@Nonnull QueryCreationContext context, @Nonnull FunctionOperand operand, @Nonnull TerminalClause clause, Collection<Account> accounts) {
        final List<Account> filteredAccounts = Lists.newArrayList();

        for (final String arg : operand.getArgs()) {
            final ServiceOutcome<Collection<Category>> categories = ALL_QUERY.equals(arg) ? categoryService.getAttributes() : categoryService.searchAttributes(arg);

            if (!categories.isValid()) {
                continue;
            }

            for (final Category category : categories.getReturnedValue()) {
                // A failed account lookup skips only that category.
                final ServiceOutcome<Collection<Account>> accountsByCategory = getAccountService().getAccountsByCategory(category, true);
                if (accountsByCategory.isValid()) {
                    filteredAccounts.addAll(Lists.newArrayList(accountsByCategory.getReturnedValue()));
                }
            }
        }

        filteredAccounts.retainAll(Lists.newArrayList(accounts));
        return filteredAccounts;
    }

    @Override
    protected MessageSet validate(@Nonnull FunctionOperand operand) {
        MessageSetImpl messageSet = new MessageSetImpl();

        for (final String arg : operand.getArgs()) {
            if (StringUtils.isBlank(arg)) {
                // The blank argument itself is passed into the message text.
                messageSet.addErrorMessage(getI18n().getText("tempo-accounts.jql.category.error.search_invalid", arg));
            }
        }

        return messageSet;
    }
}
