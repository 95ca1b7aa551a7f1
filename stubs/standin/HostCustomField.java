/* Part of the host stand-in (stubs/): a custom field of the host; its values live in HostData.IssueRec.values. Not the real host API. */
package standin;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.ModifiedValue;
import com.atlassian.jira.issue.customfields.CustomFieldSearcher;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.customfields.view.CustomFieldParams;
import com.atlassian.jira.issue.customfields.view.CustomFieldParamsImpl;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.fields.rest.json.JsonType;
import com.atlassian.jira.issue.transport.FieldValuesHolder;
import com.atlassian.jira.issue.util.IssueChangeHolder;

import java.util.Collection;
import java.util.Collections;

public class HostCustomField implements CustomField
{
    private final HostCustomFieldManager manager;
    private final long id;
    private final String typeKey;
    private volatile String name;
    private volatile String description;
    private volatile String searcherKey;

    HostCustomField(HostCustomFieldManager manager, long id, String name, String description, String typeKey, String searcherKey)
    {
        this.manager = manager;
        this.id = id;
        this.name = name;
        this.description = description;
        this.typeKey = typeKey;
        this.searcherKey = searcherKey;
    }

    void update(String name, String description, String searcherKey)
    {
        this.name = name;
        this.description = description;
        this.searcherKey = searcherKey;
    }

    @Override
    public String getId()
    {
        return "customfield_" + id;
    }

    @Override
    public Long getIdAsLong()
    {
        return id;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public String getDescription()
    {
        return description;
    }

    @Override
    public CustomFieldType getCustomFieldType()
    {
        return manager.getCustomFieldType(typeKey);
    }

    @Override
    public CustomFieldSearcher getCustomFieldSearcher()
    {
        return searcherKey == null ? null : manager.getCustomFieldSearcher(searcherKey);
    }

    /** The field type declares no value schema, so values are of type "any". */
    @Override
    public JsonType getJsonSchema()
    {
        return new JsonType("any", null, typeKey, id);
    }

    @Override
    public Object getValue(Issue issue)
    {
        // Reads the value straight from the issue's record in the host data; real Jira has the
        // field's custom field type load it from the issue.
        HostData.IssueRec rec = issue == null || issue.getId() == null ? null : HostData.get().issue(issue.getId());
        return rec == null ? null : rec.values.get(id);
    }

    @Override
    public void updateValue(FieldLayoutItem fieldLayoutItem, Issue issue, ModifiedValue modifiedValue, IssueChangeHolder issueChangeHolder)
    {
        HostData data = HostData.get();
        HostData.IssueRec rec = data.issue(issue.getId());
        if (rec == null)
        {
            throw new IllegalArgumentException("No issue " + issue.getKey());
        }
        // Stores the new value as given, or removes it on null, and ignores the layout item and
        // the change holder; real Jira saves through the field type and adds a change item to the
        // holder.
        Object newValue = modifiedValue.getNewValue();
        if (newValue == null)
        {
            rec.values.remove(id);
        }
        else
        {
            rec.values.put(id, newValue);
        }
    }

    /** The values held under this field's id: params read from a query, or the list of submitted values. */
    @Override
    public CustomFieldParams getCustomFieldValues(FieldValuesHolder fieldValuesHolder)
    {
        Object values = fieldValuesHolder.get(getId());
        if (values instanceof CustomFieldParams)
        {
            return (CustomFieldParams) values;
        }
        return new CustomFieldParamsImpl(this, values == null ? Collections.emptyList() : (Collection<?>) values);
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof HostCustomField && ((HostCustomField) o).id == id;
    }

    @Override
    public int hashCode()
    {
        return Long.hashCode(id);
    }

    @Override
    public String toString()
    {
        return name + " (" + getId() + ")";
    }
}
