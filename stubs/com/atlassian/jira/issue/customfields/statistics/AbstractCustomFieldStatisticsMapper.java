/* Part of the host stand-in (stubs/): base of a custom field's statistics grouping. Not the real host API. */
package com.atlassian.jira.issue.customfields.statistics;

import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.issue.statistics.StatisticsMapper;
import com.atlassian.jira.jql.builder.JqlClauseBuilder;
import com.atlassian.jira.jql.builder.JqlQueryBuilder;
import com.atlassian.jira.jql.util.JqlCustomFieldId;

public abstract class AbstractCustomFieldStatisticsMapper implements StatisticsMapper
{
    protected final CustomField customField;

    public AbstractCustomFieldStatisticsMapper(final CustomField customField)
    {
        this.customField = customField;
    }

    /** The search value of a group's value, as the field is searched by. */
    protected abstract String getSearchValue(Object value);

    /** The search ANDed with "cf[id] = value" (null value: "cf[id] IS EMPTY"); null when there is no search to narrow. */
    @Override
    public SearchRequest getSearchUrlSuffix(final Object value, final SearchRequest searchRequest)
    {
        if (searchRequest == null)
        {
            return null;
        }
        final JqlClauseBuilder builder = JqlQueryBuilder.newClauseBuilder(searchRequest.getQuery()).defaultAnd();
        final String clauseName = JqlCustomFieldId.toString(customField.getIdAsLong());
        if (value == null)
        {
            builder.addEmptyCondition(clauseName);
        }
        else
        {
            builder.addStringCondition(clauseName, getSearchValue(value));
        }
        return new SearchRequest(builder.buildQuery());
    }
}
