/* Part of the host stand-in (stubs/): one field's entry in a field layout. Not the real host API. */
package com.atlassian.jira.issue.fields.layout.field;

public interface FieldLayoutItem
{
    String getFieldId();
}
