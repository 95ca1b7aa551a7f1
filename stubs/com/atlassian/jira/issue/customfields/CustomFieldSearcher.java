/* Part of the host stand-in (stubs/): a custom-field searcher declared by a plug-in module, made by the host from the module's class. Not the real host API. */
package com.atlassian.jira.issue.customfields;

import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.search.searchers.renderer.SearchRenderer;
import com.atlassian.jira.issue.search.searchers.transformer.SearchInputTransformer;
import com.atlassian.jira.issue.statistics.StatisticsMapper;
import com.atlassian.jira.plugin.customfield.CustomFieldSearcherModuleDescriptor;

public interface CustomFieldSearcher
{
    /** Called by the host once it has made the searcher, with the module that declares it. */
    void init(CustomFieldSearcherModuleDescriptor descriptor);

    /** The module's complete key, "pluginKey:moduleKey". */
    String getKey();

    /** Turns a query into the field's search-form values and back. */
    SearchInputTransformer getSearchInputTransformer(CustomField field);

    /** Renders the field's part of the search form. */
    SearchRenderer getSearchRenderer(CustomField field);

    /** Groups issues by the field's value. */
    StatisticsMapper getStatisticsMapper(CustomField field);
}
