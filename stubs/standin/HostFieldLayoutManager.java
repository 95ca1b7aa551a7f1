/*
 * Part of the host stand-in (stubs/): the host's field layouts. The host has one layout, the default field
 * configuration, used by every issue; it holds every custom field, none hidden (the field visibility). Not the real host API.
 */
package standin;

import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.layout.field.EditableFieldLayout;
import com.atlassian.jira.issue.fields.layout.field.FieldLayout;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.web.FieldVisibilityManager;

import java.util.Collections;
import java.util.List;

public class HostFieldLayoutManager implements FieldLayoutManager, FieldVisibilityManager
{
    private final EditableFieldLayout defaultLayout;

    public HostFieldLayoutManager(CustomFieldManager customFieldManager)
    {
        this.defaultLayout = new EditableFieldLayout()
        {
            @Override
            public FieldLayoutItem getFieldLayoutItem(String fieldId)
            {
                boolean held = customFieldManager.getCustomFieldObjects().stream().map(CustomField::getId).anyMatch(id -> id.equals(fieldId));
                return held ? () -> fieldId : null;
            }
        };
    }

    @Override
    public FieldLayout getFieldLayout(Issue issue)
    {
        // The issue is ignored here, while Jira picks a layout by the issue's project and issue
        // type.
        return defaultLayout;
    }

    @Override
    public List<EditableFieldLayout> getEditableFieldLayouts()
    {
        return Collections.singletonList(defaultLayout);
    }
}
