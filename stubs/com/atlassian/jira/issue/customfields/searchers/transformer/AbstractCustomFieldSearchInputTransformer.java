/* Part of the host stand-in (stubs/): base of a custom field's query-to-form translation. Not the real host API. */
package com.atlassian.jira.issue.customfields.searchers.transformer;

import com.atlassian.jira.issue.customfields.view.CustomFieldParams;
import com.atlassian.jira.issue.customfields.view.CustomFieldParamsImpl;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.search.ClauseNames;
import com.atlassian.jira.issue.search.SearchContext;
import com.atlassian.jira.issue.search.searchers.transformer.SearchInputTransformer;
import com.atlassian.jira.issue.transport.FieldValuesHolder;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.query.Query;
import com.atlassian.query.clause.Clause;

import java.util.Collection;
import java.util.Collections;

/** The form values live in the holder under the URL parameter name. */
public abstract class AbstractCustomFieldSearchInputTransformer implements SearchInputTransformer
{
    private final CustomField customField;
    private final String urlParameterName;
    private final CustomFieldInputHelper customFieldInputHelper;

    public AbstractCustomFieldSearchInputTransformer(final CustomField customField, final String urlParameterName,
            final CustomFieldInputHelper customFieldInputHelper)
    {
        this.customField = customField;
        this.urlParameterName = urlParameterName;
        this.customFieldInputHelper = customFieldInputHelper;
    }

    protected CustomField getCustomField()
    {
        return customField;
    }

    protected String getClauseName(final ApplicationUser searcher, final ClauseNames clauseNames)
    {
        return customFieldInputHelper.getUniqueClauseNameForCustomField(searcher, clauseNames.getPrimaryName(), customField.getName());
    }

    @Override
    public void populateFromQuery(final ApplicationUser searcher, final FieldValuesHolder fieldValuesHolder, final Query query,
            final SearchContext searchContext)
    {
        final CustomFieldParams params = getParamsFromSearchRequest(searcher, query, searchContext);
        if (params != null)
        {
            fieldValuesHolder.put(urlParameterName, params);
        }
    }

    @Override
    public Clause getSearchClause(final ApplicationUser searcher, final FieldValuesHolder fieldValuesHolder)
    {
        final Object values = fieldValuesHolder.get(urlParameterName);
        if (values == null)
        {
            return null;
        }
        // Wraps values that are not CustomFieldParams, where Jira casts the holder's value.
        final CustomFieldParams params = values instanceof CustomFieldParams ? (CustomFieldParams) values
                : new CustomFieldParamsImpl(customField, values instanceof Collection ? (Collection) values : Collections.singletonList(values));
        return getClauseFromParams(searcher, params);
    }

    protected abstract CustomFieldParams getParamsFromSearchRequest(ApplicationUser searcher, Query query, SearchContext searchContext);

    protected abstract Clause getClauseFromParams(ApplicationUser searcher, CustomFieldParams customFieldParams);
}
