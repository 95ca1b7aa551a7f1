/*
 * Wraps a host issue so the plug-in can read its id and its account. The account is looked up on
 * each request by scanning the host's custom fields for the first whose type key matches the
 * account field type, then reading that field's value on the issue. If account reading is off, no
 * such field exists, or the value is not an account, the account id and key are null.
 */
package com.pridedor.platform.jira.issue;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.fields.CustomField;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.platform.api.issue.TempoIssue;

/**
 * A host issue as a {@link TempoIssue}. Its account is the value of the plug-in's account custom
 * field on the issue.
 */
public class JiraTempoIssue implements TempoIssue {

    static final String ACCOUNT_FIELD_TYPE_KEY = "com.pridedor.tempo-accounts:accounts.customfield";

    private final Issue issue;
    private final boolean withAccount;

    /**
     * @param withAccount whether the account field is read; without it the issue stands only for
     *                    its identity and has no account.
     */
    public JiraTempoIssue(Issue issue, boolean withAccount) {
        this.issue = issue;
        this.withAccount = withAccount;
    }

    public Issue getIssue() {
        return issue;
    }

    @Override
    public Long getId() {
        return issue.getId();
    }

    @Override
    public Long getAccountId() {
        Account account = getAccount();
        // The account's id is cast to long and boxed, so null can mean no account.
        return account == null ? null : (long) account.getId();
    }

    @Override
    public String getAccountKey() {
        Account account = getAccount();
        return account == null ? null : account.getKey();
    }

    private Account getAccount() {
        if (!withAccount) {
            return null;
        }
        CustomField accountField = findAccountField();
        if (accountField == null) {
            return null;
        }
        Object value = issue.getCustomFieldValue(accountField);
        return value instanceof Account ? (Account) value : null;
    }

    private static CustomField findAccountField() {
        CustomFieldManager customFieldManager = ComponentAccessor.getComponent(CustomFieldManager.class);
        // Nothing is cached: every call asks the manager for all custom fields and takes the first
        // match in the order the manager gives them.
        for (CustomField field : customFieldManager.getCustomFieldObjects()) {
            CustomFieldType fieldType = field.getCustomFieldType();
            if (fieldType != null && ACCOUNT_FIELD_TYPE_KEY.equals(fieldType.getKey())) {
                return field;
            }
        }
        return null;
    }
}
