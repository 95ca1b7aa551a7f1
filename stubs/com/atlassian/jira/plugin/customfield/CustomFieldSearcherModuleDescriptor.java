/* Part of the host stand-in (stubs/): a plug-in's custom-field searcher module, which renders its templates. Not the real host API. */
package com.atlassian.jira.plugin.customfield;

import com.atlassian.jira.issue.customfields.CustomFieldValueProvider;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.transport.FieldValuesHolder;

import java.util.Map;

import webwork.action.Action;

public interface CustomFieldSearcherModuleDescriptor
{
    /** "pluginKey:moduleKey". */
    String getCompleteKey();

    /** Renders the module's "search" template with the field, its current value and the extra parameters. */
    String getSearchHtml(CustomField customField, CustomFieldValueProvider provider, FieldValuesHolder fieldValuesHolder,
            Map<?, ?> displayParameters, Action action, Map<String, Object> velocityParams);

    /** Renders the module's "view" template with the field, its current value and the extra parameters. */
    String getViewHtml(CustomField customField, CustomFieldValueProvider provider, FieldValuesHolder fieldValuesHolder,
            Map<?, ?> displayParameters, Action action, Map<String, Object> velocityParams);
}
