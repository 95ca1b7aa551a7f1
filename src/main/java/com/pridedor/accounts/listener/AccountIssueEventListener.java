/*
 * Keeps the account custom field in step with Jira issue events. onIssueEvent dispatches on the
 * event type id. A move clears the field when configuration asks for it. A create fills in the
 * project's single open account or its default account, but only if the field is on the create
 * screen. An update replaces the inheritance marker with the previous parent's account once a
 * sub-task has become a standard issue. Every write goes through updateFieldValue, which stores
 * the old and new values through the custom field and then reindexes the issue. The Spring
 * lifecycle methods register and unregister the listener with the event publisher.
 */
package com.pridedor.accounts.listener;

import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.event.issue.IssueEvent;
import com.atlassian.jira.event.type.EventType;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.ModifiedValue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.layout.field.FieldLayout;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.fields.screen.FieldScreenScheme;
import com.atlassian.jira.issue.fields.screen.FieldScreenSchemeItem;
import com.atlassian.jira.issue.fields.screen.FieldScreenTab;
import com.atlassian.jira.issue.fields.screen.issuetype.IssueTypeScreenSchemeManager;
import com.atlassian.jira.issue.index.IndexException;
import com.atlassian.jira.issue.index.IssueIndexManager;
import com.atlassian.jira.issue.operation.IssueOperations;
import com.atlassian.jira.issue.util.DefaultIssueChangeHolder;
import com.atlassian.jira.issue.util.IssueChangeHolder;
import com.pridedor.accounts.AccountConstants;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.account.api.AccountManager;
import com.pridedor.accounts.account.api.AccountService;
import com.pridedor.accounts.configuration.AccountsConfigurationService;
import com.pridedor.accounts.customfield.api.AccountsCustomFieldService;
import com.pridedor.core.fields.api.TempoFieldLayoutManager;
import com.pridedor.core.issues.api.IssueHistoryService;
import com.pridedor.platform.jira.issue.JiraTempoIssue;

import java.util.Collection;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * component listening to issue events:
 *
 * on create issue - set the project's only open account, or its default account, if the account field is on the create screen
 * <br>
 * on move issue - clear account field if configured to do so
 * <br>
 * on change subtask to issue while account is inherited - add previous parent issue's account
 * <br>
 */
public class AccountIssueEventListener implements InitializingBean, DisposableBean {
    private static final Logger log = Logger.getLogger(AccountIssueEventListener.class);

    private final EventPublisher eventPublisher;
    private final TempoFieldLayoutManager fieldLayoutManager;
    private final IssueTypeScreenSchemeManager issueTypeScreenSchemeManager;
    private final AccountsCustomFieldService accountsCustomFieldService;
    private final AccountsConfigurationService accountsConfigurationService;
    private final AccountManager accountManager;
    private final IssueIndexManager issueIndexManager;
    private final AccountService accountService;
    private final IssueHistoryService issueHistoryService;

    public AccountIssueEventListener(EventPublisher eventPublisher,
                                     TempoFieldLayoutManager fieldLayoutManager,
                                     IssueTypeScreenSchemeManager issueTypeScreenSchemeManager,
                                     AccountsCustomFieldService accountsCustomFieldService,
                                     AccountsConfigurationService accountsConfigurationService,
                                     AccountManager accountManager,
                                     IssueIndexManager issueIndexManager,
                                     AccountService accountService,
                                     IssueHistoryService issueHistoryService) {
        this.issueTypeScreenSchemeManager = issueTypeScreenSchemeManager;
        this.issueIndexManager = issueIndexManager;
        log.debug("Creating AccountIssueEventListener...");
        this.eventPublisher = eventPublisher;
        this.fieldLayoutManager = fieldLayoutManager;
        this.accountsCustomFieldService = accountsCustomFieldService;
        this.accountsConfigurationService = accountsConfigurationService;
        this.accountManager = accountManager;
        this.accountService = accountService;
        this.issueHistoryService = issueHistoryService;
    }

    @EventListener
    public void onIssueEvent(IssueEvent event) {
        Issue issue = event.getIssue();

        // equals is called on the constant, so a null event type id matches no branch. Each event
        // takes at most one branch, and other event types are ignored.
        if (EventType.ISSUE_MOVED_ID.equals(event.getEventTypeId())) {
            if (!accountsConfigurationService.isClearAccountOnMoveIssue()) {
                // do nothing if user want account to be kept
                return;
            }
            // The field is written to null whatever it held before, including the inheritance and
            // none markers.
            clearAccountCustomField(issue);
        } else if (EventType.ISSUE_CREATED_ID.equals(event.getEventTypeId())) {
            // set default value only when the account field is on the create screen
            if (isFieldPresentOnCreateScreen(issue)) {
                // getOneAndOnlyAccount can yield null when there is neither a single open account
                // nor a default, and in that case nothing is written.
                Account onlyAccount = getOneAndOnlyAccount(issue);
                if (onlyAccount != null) {
                    updateAccountCustomField(issue, onlyAccount);
                }
            }
        } else if (EventType.ISSUE_UPDATED_ID.equals(event.getEventTypeId())) {
            // change account to previous parent's if type is changed from SubTask to other
            if (event.getChangeLog() != null) {
                // The change log's "id" entry is handed on as the change group id for the
                // parent-change history lookup. An event without a change log passes null instead.
                setAccountIfSubTaskConvertedToIssue(issue, (Long) event.getChangeLog().get("id"));
            } else {
                setAccountIfSubTaskConvertedToIssue(issue, null);
            }
        }
    }

    /**
     * Acts only when the issue is no longer a sub-task and its account field still holds the
     * inheritance marker. It first looks for the previous parent in the type-conversion history,
     * then in the parent-change history for the given change group, and copies that parent's
     * current account.
     */
    private void setAccountIfSubTaskConvertedToIssue(Issue issue, Long groupChangeId) {
        if (issue.isSubTask()) {
            // type has not been changed
            return;
        }

        Account currentAccountForIssue = (Account) issue.getCustomFieldValue(getCustomField());
        // A null value or any real account id means the user has chosen an account, so only the
        // inherited marker gets replaced.
        if (currentAccountForIssue == null || !Objects.equals(
                currentAccountForIssue.getId(),
                AccountConstants.ACCOUNT_CUSTOMFIELD_INHERITANCE)
        ) {
            // user has already set its own account
            return;
        }

        Optional<String> previousParentIssueKey =
                issueHistoryService.findPreviousParentIssueKeyAfterTypeConversion(new JiraTempoIssue(issue, false));
        // The parent-change history is consulted only when the type-conversion history finds no
        // previous parent.
        if (!previousParentIssueKey.isPresent()) {
            previousParentIssueKey =
                    issueHistoryService.findPreviousParentIssueKeyAfterParentChange(new JiraTempoIssue(issue, false),
                            groupChangeId);
        }

        if (previousParentIssueKey.isPresent()) {
            ServiceOutcome<Account> accountOfPreviousParent =
                    accountService.getCurrentAccountForIssue(previousParentIssueKey.get());
            // Only a valid outcome is written, so otherwise the inheritance marker stays in the
            // field.
            if (accountOfPreviousParent.isValid()) {
                updateFieldValue(
                        issue,
                        getCustomField(),
                        currentAccountForIssue,
                        accountOfPreviousParent.get()
                );
            }
        }
    }

    private void clearAccountCustomField(Issue issue) {
        CustomField customField = getCustomField();
        Account originalAccountValue = (Account) issue.getCustomFieldValue(customField);
        updateFieldValue(issue, customField, originalAccountValue, null);
    }

    /**
     * Decides whether a proposed account may overwrite what the issue already holds. An empty
     * field takes the proposal, the none marker forces the field to be cleared, and any other
     * existing account wins over a different proposal. Example: the field holds A and B is
     * proposed, so the new value becomes A, both values are equal and nothing is written. If the
     * field is empty and B is proposed, B is written.
     */
    private void updateAccountCustomField(Issue issue, Account newAccountValue) {
        CustomField customField = getCustomField();
        Account originalAccountValue = (Account) issue.getCustomFieldValue(customField);
        if (originalAccountValue != null) {
            // The original value is non-null here, so turning the proposal into null makes the
            // values differ and the write below clears the marker.
            if (AccountConstants.ACCOUNT_CUSTOMFIELD_NONE.equals(originalAccountValue.getId())) {
                newAccountValue = null;
            } else if (newAccountValue == null || originalAccountValue.equals(newAccountValue)) {
                // not resetting value
            } else {
                newAccountValue = originalAccountValue;
            }
        }
        // notEqual handles nulls on either side, and skipping equal values avoids a needless
        // update and reindex.
        if (ObjectUtils.notEqual(originalAccountValue, newAccountValue)) {
            updateFieldValue(issue, customField, originalAccountValue, newAccountValue);
        }
    }

    /**
     * Looked up afresh on each call, and get is used without checking isValid, so callers assume
     * the account field is configured.
     */
    private CustomField getCustomField() {
        ServiceOutcome<CustomField> accountCustomField = accountsCustomFieldService.getAccountCustomField();
        return accountCustomField.get();
    }

    /**
     * Builds a ModifiedValue from the old and new accounts and a fresh change holder, writes it
     * through the custom field, then reindexes the issue so searches reflect the new account.
     */
    private void updateFieldValue(Issue issue, CustomField customField, Account originalAccountValue, Account newAccountValue) {
        FieldLayoutItem fieldLayoutItem = getFieldLayoutItem(issue, customField);
        IssueChangeHolder changeHolder = new DefaultIssueChangeHolder();
        ModifiedValue modifiedValue = new ModifiedValue(originalAccountValue, newAccountValue);
        customField.updateValue(fieldLayoutItem, issue, modifiedValue, changeHolder);
        try {
            issueIndexManager.reIndex(issue);
        } catch (IndexException e) {
            // A failed reindex is logged as an error; the field value written above stays in place.
            log.error("Failed to re-index issue " + issue.getKey(), e);
        }
    }

    private FieldLayoutItem getFieldLayoutItem(Issue issue, CustomField customField) {
        FieldLayout fieldLayout = fieldLayoutManager.getFieldLayout(issue);
        // A missing field layout gives a null layout item, which updateFieldValue still passes on
        // to updateValue.
        return fieldLayout == null ? null : fieldLayout.getFieldLayoutItem(customField.getId());
    }

    /**
     * Takes the issue's screen scheme and prefers its create-operation item. If there is none, it
     * falls back to the default item, requested with a null operation. Returns true as soon as any
     * tab of that screen contains the account field, and false when no scheme item exists.
     */
    private boolean isFieldPresentOnCreateScreen(Issue issue) {
        FieldScreenScheme fieldScreenScheme = issueTypeScreenSchemeManager.getFieldScreenScheme(issue);
        FieldScreenSchemeItem fieldScreenSchemeItem = fieldScreenScheme.getFieldScreenSchemeItem(IssueOperations.CREATE_ISSUE_OPERATION);
        if (fieldScreenSchemeItem == null) {
            fieldScreenSchemeItem = fieldScreenScheme.getFieldScreenSchemeItem(null);
        }
        if (fieldScreenSchemeItem != null) {
            for (FieldScreenTab fieldScreenTab : fieldScreenSchemeItem.getFieldScreen().getTabs()) {
                if (fieldScreenTab.isContainsField(getCustomField().getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * With exactly one open account in the issue's project, that account is returned. With zero or
     * several, the project's default account is returned, and the caller treats a null result as
     * nothing to set.
     */
    private Account getOneAndOnlyAccount(Issue issue) {
        Collection<Account> openAccounts = accountManager.getOpenAccounts(issue.getProjectObject().getId(), true);
        if (openAccounts.size() == 1) {
            return openAccounts.iterator().next();
        } else {
            return accountManager.getDefaultAccount(issue.getProjectObject().getId());
        }
    }

    @Override
    public void destroy() throws Exception {
        // Unsubscribing on shutdown stops the publisher from calling a bean whose services are
        // being torn down.
        eventPublisher.unregister(this);
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        eventPublisher.register(this);
    }
}
