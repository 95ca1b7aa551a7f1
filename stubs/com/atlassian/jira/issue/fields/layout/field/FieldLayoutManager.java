/* Part of the host stand-in (stubs/): finds the field layouts. Not the real host API. */
package com.atlassian.jira.issue.fields.layout.field;

import com.atlassian.jira.issue.Issue;

import java.util.List;

public interface FieldLayoutManager
{
    FieldLayout getFieldLayout(Issue issue);

    List<EditableFieldLayout> getEditableFieldLayouts();
}
