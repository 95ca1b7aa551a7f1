/* Part of the host stand-in (stubs/): a custom field's submitted values, grouped by key (null = the main values). Not the real host API. */
package com.atlassian.jira.issue.customfields.view;

import java.util.Collection;

public interface CustomFieldParams
{
    Collection getAllValues();

    Collection getValuesForKey(String key);

    Collection getValuesForNullKey();
}
