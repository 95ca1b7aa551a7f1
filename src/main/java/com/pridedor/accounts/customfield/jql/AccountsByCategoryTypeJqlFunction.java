/*
 * Expands to the accounts AccountService lists for category types that match the arguments. "*"
 * selects every category type, and any other argument is searched through CategoryService. The
 * accounts of each type found are gathered and narrowed to those loaded by the base class.
 * Validation rejects only blank arguments.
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
import com.pridedor.accounts.attributes.api.CategoryService;
import com.pridedor.accounts.attributes.api.CategoryType;

import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;

public class AccountsByCategoryTypeJqlFunction extends AbstractAccountsJqlFunction {

    private final CategoryService categoryService;

    public AccountsByCategoryTypeJqlFunction(AccountService accountService, CategoryService categoryService) {
        super(accountService);
        this.categoryService = categoryService;
    }

    @Override
    List<Account> filterAccounts(@Nonnull QueryCreationContext context, @Nonnull FunctionOperand operand, @Nonnull TerminalClause clause, Collection<Account> accounts) {
        final List<Account> filteredAccounts = Lists.newArrayList();

        for (final String arg : operand.getArgs()) {
            final ServiceOutcome<Collection<CategoryType>> categoryTypes = ALL_QUERY.equals(arg) ? categoryService.getCategoryTypes() : categoryService.searchCategoryTypes(arg);

            if (categoryTypes.isValid()) {
                for (final CategoryType categoryType : categoryTypes.getReturnedValue()) {
                    // Like the category and customer functions, this checks each account lookup
                    // and skips those that failed.
                    final ServiceOutcome<Collection<Account>> accountsByCategoryType = getAccountService().getAccountsByCategoryType(categoryType);
                    if (accountsByCategoryType.isValid()) {
                        filteredAccounts.addAll(accountsByCategoryType.getReturnedValue());
                    }
                }
            }
        }

        filteredAccounts.retainAll(Lists.newArrayList(accounts));
        return filteredAccounts;
    }

    /**
     * Declared public, which widens the protected base method. Any number of arguments is
     * accepted, and each blank one adds an error naming it.
     */
    @Override
    public MessageSet validate(@Nonnull FunctionOperand operand) {
        MessageSetImpl messageSet = new MessageSetImpl();

        for (final String arg : operand.getArgs()) {
            if (StringUtils.isBlank(arg)) {
                messageSet.addErrorMessage(getI18n().getText("tempo-accounts.jql.categorytype.error.search_invalid", arg));
            }
        }

        return messageSet;
    }
}
