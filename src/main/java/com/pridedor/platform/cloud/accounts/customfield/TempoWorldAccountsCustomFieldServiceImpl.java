/*
 * Answers account custom-field queries with fixed outcomes. The field lookup always gives an error
 * outcome and never a field, while the search name is always the literal Account.
 */
package com.pridedor.platform.cloud.accounts.customfield;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.issue.fields.CustomField;
import com.pridedor.accounts.customfield.api.AccountsCustomFieldService;

import org.springframework.stereotype.Component;

@Component
public class TempoWorldAccountsCustomFieldServiceImpl implements AccountsCustomFieldService {

    @Override
    public ServiceOutcome<CustomField> getAccountCustomField() {
        // Callers must check this outcome for errors before they read its value.
        return ServiceOutcomeImpl.error("Not implemented!");
    }

    @Override
    public ServiceOutcome<String> getAccountCustomFieldSearchName() {
        return ServiceOutcomeImpl.ok("Account");
    }
}
