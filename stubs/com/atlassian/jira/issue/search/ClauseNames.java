/* Part of the host stand-in (stubs/): the names a field can be searched by. Not the real host API. */
package com.atlassian.jira.issue.search;

import com.atlassian.jira.issue.fields.CustomField;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class ClauseNames
{
    private final String primaryName;
    private final Set<String> jqlFieldNames;

    public ClauseNames(final String primaryName, final Set<String> otherNames)
    {
        this.primaryName = primaryName;
        final Set<String> names = new LinkedHashSet<>();
        names.add(primaryName);
        names.addAll(otherNames);
        this.jqlFieldNames = Collections.unmodifiableSet(names);
    }

    /** "cf[&lt;id&gt;]" and the field's name. */
    public static ClauseNames forCustomField(final CustomField customField)
    {
        return new ClauseNames("cf[" + customField.getIdAsLong() + "]", Collections.singleton(customField.getName()));
    }

    public String getPrimaryName()
    {
        return primaryName;
    }

    public Set<String> getJqlFieldNames()
    {
        return jqlFieldNames;
    }

    public boolean contains(final String name)
    {
        return name != null && jqlFieldNames.stream().anyMatch(name::equalsIgnoreCase);
    }
}
