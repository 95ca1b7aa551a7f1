/*
 * Decides whether an account may be deleted by collecting blocking reasons into an error
 * collection. It searches for issues whose account field holds the account's id, using the search
 * name from the custom field service, and then looks at the account's links. Each reason becomes
 * one keyed, localized error, and the collection stays empty when no issue references the account
 * and the account is either global or unlinked.
 */
package com.pridedor.platform.jira.accounts.account;

import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.account.api.AccountValidationDeleteCheck;
import com.pridedor.accounts.customfield.api.AccountsCustomFieldService;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.issue.IssueQuery;
import com.pridedor.platform.api.issue.IssueRepository;

import java.util.Set;

public class JiraAccountValidationDeleteCheck implements AccountValidationDeleteCheck {

    private final AccountsCustomFieldService accountsCustomFieldService;

    private final I18nResources i18nResources;

    private final IssueRepository issueRepository;

    public JiraAccountValidationDeleteCheck(AccountsCustomFieldService accountsCustomFieldService,
            I18nResources i18nResources, IssueRepository issueRepository) {
        this.accountsCustomFieldService = accountsCustomFieldService;
        this.i18nResources = i18nResources;
        this.issueRepository = issueRepository;
    }

    @Override
    public ErrorCollection canDeleteAccount(Account account) {
        // The search name outcome always holds a name: the field's id form, or the default field
        // name when the account custom field is missing.
        IssueQuery query = IssueQuery.IssueQueryBuilder.anIssueQuery()
                .withAccountIds(account.getId())
                .withAccountJQLSearchName(accountsCustomFieldService.getAccountCustomFieldSearchName().get())
                .build();
        // Only whether this id set is empty matters here; the ids themselves are never read.
        Set<Long> issueIds = issueRepository.getIssueIds(query);
        ErrorCollection errors = new SimpleErrorCollection();
        // Any matching issue, even one, adds the "issues" error.
        if (!issueIds.isEmpty()) {
            errors.addError("issues", i18nResources.getText("tempo-accounts.error.delete.account.issue"));
        }
        // Links block deletion only for non-global accounts, so a global account with links passes
        // this check, and both errors can be present at once; for a non-global account getLinks()
        // must not return null, since isEmpty is called on it directly.
        if (!account.isGlobal() && !account.getLinks().isEmpty()) {
            errors.addError("links", i18nResources.getText("tempo-accounts.error.delete.account.link"));
        }
        // Returned even when empty, so callers check the collection for errors instead of testing
        // for null.
        return errors;
    }
}
