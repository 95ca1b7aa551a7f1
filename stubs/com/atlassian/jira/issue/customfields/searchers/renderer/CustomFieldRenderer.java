/* Part of the host stand-in (stubs/): renders a custom field's part of the issue-search form through its searcher module. Not the real host API. */
package com.atlassian.jira.issue.customfields.searchers.renderer;

import com.atlassian.jira.issue.customfields.CustomFieldValueProvider;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.search.ClauseNames;
import com.atlassian.jira.issue.search.SearchContext;
import com.atlassian.jira.issue.search.searchers.renderer.SearchRenderer;
import com.atlassian.jira.issue.transport.FieldValuesHolder;
import com.atlassian.jira.plugin.customfield.CustomFieldSearcherModuleDescriptor;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.FieldVisibilityManager;

import java.util.HashMap;
import java.util.Map;

import webwork.action.Action;

/** The clause names and field visibility are not needed to render: the searcher module's templates get the field and its value. */
public class CustomFieldRenderer implements SearchRenderer
{
    private final CustomFieldSearcherModuleDescriptor descriptor;
    private final CustomField field;
    private final CustomFieldValueProvider valueProvider;

    public CustomFieldRenderer(final ClauseNames clauseNames, final CustomFieldSearcherModuleDescriptor descriptor,
            final CustomField field, final CustomFieldValueProvider valueProvider, final FieldVisibilityManager fieldVisibilityManager)
    {
        this.descriptor = descriptor;
        this.field = field;
        this.valueProvider = valueProvider;
    }

    protected CustomField getField()
    {
        return field;
    }

    @Override
    public String getEditHtml(final ApplicationUser searcher, final SearchContext searchContext, final FieldValuesHolder fieldValuesHolder,
            final Map<?, ?> displayParameters, final Action action)
    {
        // This stub passes an empty template map, whereas the host's renderer first builds the
        // parameters from the searcher, search context and submitted values before handing them to
        // the searcher module.
        return getEditHtml(searchContext, fieldValuesHolder, displayParameters, action, new HashMap<>());
    }

    @Override
    public String getViewHtml(final ApplicationUser searcher, final SearchContext searchContext, final FieldValuesHolder fieldValuesHolder,
            final Map<?, ?> displayParameters, final Action action)
    {
        return getViewHtml(searchContext, fieldValuesHolder, displayParameters, action, new HashMap<>());
    }

    protected String getEditHtml(final SearchContext searchContext, final FieldValuesHolder fieldValuesHolder, final Map<?, ?> displayParameters,
            final Action action, final Map<String, Object> velocityParams)
    {
        return descriptor.getSearchHtml(field, valueProvider, fieldValuesHolder, displayParameters, action, velocityParams);
    }

    protected String getViewHtml(final SearchContext searchContext, final FieldValuesHolder fieldValuesHolder, final Map<?, ?> displayParameters,
            final Action action, final Map<String, Object> velocityParams)
    {
        return descriptor.getViewHtml(field, valueProvider, fieldValuesHolder, displayParameters, action, velocityParams);
    }
}
