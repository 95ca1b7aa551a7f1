/* Part of the host stand-in (stubs/): a plug-in's custom-field type module. Not the real host API. */
package com.atlassian.jira.plugin.customfield;

public interface CustomFieldTypeModuleDescriptor
{
    /** "pluginKey:moduleKey". */
    String getCompleteKey();
}
