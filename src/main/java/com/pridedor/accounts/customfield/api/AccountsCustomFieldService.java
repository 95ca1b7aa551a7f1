/*
 * Exposes the account custom field and the JQL name under which it is searched.
 */
package com.pridedor.accounts.customfield.api;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.issue.fields.CustomField;

public interface AccountsCustomFieldService {

    ServiceOutcome<CustomField> getAccountCustomField();

    ServiceOutcome<String> getAccountCustomFieldSearchName();

}
