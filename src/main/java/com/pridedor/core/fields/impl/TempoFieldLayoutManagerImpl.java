/*
 * Thin adapter over the host's field layout manager: it builds the layout-to-field map on each
 * call and passes single-issue lookups straight through.
 */
package com.pridedor.core.fields.impl;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.layout.field.EditableFieldLayout;
import com.atlassian.jira.issue.fields.layout.field.FieldLayout;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.pridedor.core.fields.api.TempoFieldLayoutManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the layouts from the host's field layout manager.
 */
public class TempoFieldLayoutManagerImpl implements TempoFieldLayoutManager {

    private final FieldLayoutManager fieldLayoutManager;

    public TempoFieldLayoutManagerImpl(FieldLayoutManager fieldLayoutManager) {
        this.fieldLayoutManager = fieldLayoutManager;
    }

    @Override
    public Map<EditableFieldLayout, Boolean> getEditableFieldLayoutsMap(CustomField customField) {
        // Linked, so iteration follows the order in which the host returns the layouts.
        Map<EditableFieldLayout, Boolean> layouts = new LinkedHashMap<>();
        for (EditableFieldLayout layout : fieldLayoutManager.getEditableFieldLayouts()) {
            // A layout counts as holding the field when it has an item for the field's id; a null
            // field maps every layout to false.
            layouts.put(layout, customField != null && layout.getFieldLayoutItem(customField.getId()) != null);
        }
        return layouts;
    }

    @Override
    public FieldLayout getFieldLayout(Issue issue) {
        return fieldLayoutManager.getFieldLayout(issue);
    }
}
