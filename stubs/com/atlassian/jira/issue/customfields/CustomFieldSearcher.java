/* Part of the host stand-in (stubs/): a custom-field searcher declared by a plug-in module. Not the real host API. */
package com.atlassian.jira.issue.customfields;

public interface CustomFieldSearcher
{
    /** The module's complete key, "pluginKey:moduleKey". */
    String getKey();
}
