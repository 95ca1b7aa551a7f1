package com.pridedor.core.fields.api;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.layout.field.EditableFieldLayout;
import com.atlassian.jira.issue.fields.layout.field.FieldLayout;

import java.util.Map;

/**
 * The host's field layouts as the plug-in needs them.
 */
public interface TempoFieldLayoutManager {

    /**
     * Every editable field layout, mapped to whether it holds the given field.
     */
    Map<EditableFieldLayout, Boolean> getEditableFieldLayoutsMap(CustomField customField);

    /**
     * The layout that applies to this issue.
     */
    FieldLayout getFieldLayout(Issue issue);
}
