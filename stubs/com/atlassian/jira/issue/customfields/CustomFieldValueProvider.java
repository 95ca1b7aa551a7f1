/* Part of the host stand-in (stubs/): reads a custom field's search-form value from the submitted values. Not the real host API. */
package com.atlassian.jira.issue.customfields;

import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.transport.FieldValuesHolder;

public interface CustomFieldValueProvider
{
    Object getStringValue(CustomField customField, FieldValuesHolder fieldValuesHolder);

    Object getValue(CustomField customField, FieldValuesHolder fieldValuesHolder);
}
