/* Part of the host stand-in (stubs/): the host's issue search as a plug-in calls it. Not the real host API. */
package com.atlassian.jira.bc.issue.search;

import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchResults;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.query.Query;

public interface SearchService
{
    ParseResult parseQuery(ApplicationUser searcher, String query);

    /** The issues the searcher may browse that the query selects. */
    SearchResults search(ApplicationUser searcher, Query query) throws SearchException;

    /** The parsed query, or the parser's error. */
    final class ParseResult
    {
        private final Query query;
        private final String error;

        public ParseResult(Query query, String error)
        {
            this.query = query;
            this.error = error;
        }

        public boolean isValid()
        {
            return query != null;
        }

        public Query getQuery()
        {
            return query;
        }

        public String getError()
        {
            return error;
        }
    }
}
