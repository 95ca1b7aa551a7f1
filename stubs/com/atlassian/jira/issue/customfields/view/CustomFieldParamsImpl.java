/* Part of the host stand-in (stubs/): custom-field values held under keys. Not the real host API. */
package com.atlassian.jira.issue.customfields.view;

import com.atlassian.jira.issue.fields.CustomField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomFieldParamsImpl implements CustomFieldParams
{
    private final Map<String, Collection> values = new HashMap<>();

    /** The values become the field's main values (under the null key); the field is not needed to hold them. */
    public CustomFieldParamsImpl(final CustomField customField, final Collection values)
    {
        if (values != null && !values.isEmpty())
        {
            this.values.put(null, new ArrayList(values));
        }
    }

    @Override
    public Collection getAllValues()
    {
        final List all = new ArrayList();
        values.values().forEach(all::addAll);
        return all;
    }

    @Override
    public Collection getValuesForKey(final String key)
    {
        return values.get(key);
    }

    @Override
    public Collection getValuesForNullKey()
    {
        return getValuesForKey(null);
    }
}
