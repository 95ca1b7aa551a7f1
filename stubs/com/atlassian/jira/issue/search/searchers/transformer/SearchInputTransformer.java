/* Part of the host stand-in (stubs/): turns a query into search-form values and back. Not the real host API. */
package com.atlassian.jira.issue.search.searchers.transformer;

import com.atlassian.jira.issue.search.SearchContext;
import com.atlassian.jira.issue.transport.FieldValuesHolder;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.query.Query;
import com.atlassian.query.clause.Clause;

public interface SearchInputTransformer
{
    /** Puts this searcher's form values, read from the query, into the holder. */
    void populateFromQuery(ApplicationUser searcher, FieldValuesHolder fieldValuesHolder, Query query, SearchContext searchContext);

    /** The clause for this searcher's form values in the holder, or null. */
    Clause getSearchClause(ApplicationUser searcher, FieldValuesHolder fieldValuesHolder);

    boolean doRelevantClausesFitFilterForm(ApplicationUser searcher, Query query, SearchContext searchContext);
}
