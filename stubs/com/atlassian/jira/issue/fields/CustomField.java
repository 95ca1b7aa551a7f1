/* Part of the host stand-in (stubs/): a custom field and its values on issues. Not the real host API. */
package com.atlassian.jira.issue.fields;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.ModifiedValue;
import com.atlassian.jira.issue.customfields.CustomFieldSearcher;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.customfields.view.CustomFieldParams;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.fields.rest.json.JsonType;
import com.atlassian.jira.issue.transport.FieldValuesHolder;
import com.atlassian.jira.issue.util.IssueChangeHolder;

public interface CustomField
{
    /** "customfield_&lt;id&gt;". */
    String getId();

    Long getIdAsLong();

    String getName();

    String getDescription();

    CustomFieldType getCustomFieldType();

    CustomFieldSearcher getCustomFieldSearcher();

    JsonType getJsonSchema();

    /** The field's value on the issue, or null. */
    Object getValue(Issue issue);

    /** Stores the new value on the issue and records the change in the issue's history. */
    void updateValue(FieldLayoutItem fieldLayoutItem, Issue issue, ModifiedValue modifiedValue, IssueChangeHolder issueChangeHolder);

    /** This field's submitted values in the holder. */
    CustomFieldParams getCustomFieldValues(FieldValuesHolder fieldValuesHolder);
}
