/* Part of the host stand-in (stubs/): a custom-field type declared by a plug-in module. Not the real host API. */
package com.atlassian.jira.issue.customfields;

public interface CustomFieldType
{
    /** The module's complete key, "pluginKey:moduleKey". */
    String getKey();

    String getName();
}
