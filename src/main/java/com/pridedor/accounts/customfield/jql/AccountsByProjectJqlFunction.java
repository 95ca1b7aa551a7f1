/*
 * Expands to the open accounts linked to projects named by key in the arguments. filterAccounts
 * resolves each key through ProjectService as the querying user, then asks AccountService for
 * accounts linked at project scope. validate instead checks keys against every project key known
 * to ProjectManager.
 */
package com.pridedor.accounts.customfield.jql;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.project.ProjectService;
import com.atlassian.jira.jql.query.QueryCreationContext;
import com.atlassian.jira.util.MessageSet;
import com.atlassian.jira.util.MessageSetImpl;
import com.atlassian.query.clause.TerminalClause;
import com.atlassian.query.operand.FunctionOperand;
import com.atlassian.sal.api.project.ProjectManager;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.account.api.AccountService;
import com.pridedor.accounts.link.api.AccountLink;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

public class AccountsByProjectJqlFunction extends AbstractAccountsJqlFunction {

    /**
     * Used only by validate; ProjectService serves the lookups in filterAccounts.
     */
    private ProjectManager projectManager;
    private ProjectService projectService;

    public AccountsByProjectJqlFunction(AccountService accountService, ProjectManager projectManager, ProjectService projectService) {
        super(accountService);
        this.projectManager = projectManager;
        this.projectService = projectService;
    }

    @Override
    List<Account> filterAccounts(@Nonnull QueryCreationContext context, @Nonnull FunctionOperand operand, @Nonnull TerminalClause clause, Collection<Account> accounts) {
        List<Account> filteredAccounts = Lists.newArrayList();

        for (final String arg : operand.getArgs()) {
            final ProjectService.GetProjectResult projectResult = projectService.getProjectByKey(context.getApplicationUser(), arg);

            // Keys the user cannot resolve, or that yield no project, are skipped, so a key that
            // passes validate can still contribute nothing here.
            if (!projectResult.isValid() || projectResult.getProject() == null) {
                continue;
            }

            final ServiceOutcome<Collection<Account>> accountResult = getAccountService().getOpenLinkedAccounts(projectResult.getProject().getId(), AccountLink.ScopeType.PROJECT);
            if (!accountResult.isValid()) {
                continue;
            }
            filteredAccounts.addAll(Lists.newArrayList(accountResult.getReturnedValue()));
        }

        // Keeps only accounts also present in the full list from getValues; an account linked to
        // two listed projects stays in the list twice.
        filteredAccounts.retainAll(Lists.newArrayList(accounts));
        return filteredAccounts;
    }

    @Override
    public MessageSet validate(@Nonnull FunctionOperand operand) {
        MessageSetImpl messageSet = new MessageSetImpl();
        // Loaded once per validation so that each argument is a set lookup. Matching is exact, so
        // a key in the wrong case is rejected.
        final Set<String> projectKeys = Sets.newHashSet(projectManager.getAllProjectKeys());

        for (final String arg : operand.getArgs()) {
            if (!projectKeys.contains(arg)) {
                messageSet.addErrorMessage(getI18n().getText("tempo-accounts.jql.project.error.key_invalid", arg));
            }
        }

        return messageSet;
    }
}
