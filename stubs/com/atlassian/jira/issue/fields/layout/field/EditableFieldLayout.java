/* Part of the host stand-in (stubs/): a field layout an administrator can edit. Not the real host API. */
package com.atlassian.jira.issue.fields.layout.field;

public interface EditableFieldLayout extends FieldLayout
{
}
