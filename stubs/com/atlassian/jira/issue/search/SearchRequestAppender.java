/* Part of the host stand-in (stubs/): narrows a search to (or away from) field values, e.g. from a statistics row. Not the real host API. */
package com.atlassian.jira.issue.search;

public interface SearchRequestAppender<T>
{
    /** The search ANDed with "field = value" (value null: "field IS EMPTY"). */
    SearchRequest appendInclusiveSingleValueClause(T value, SearchRequest searchRequest);

    /** The search ANDed with "NOT field = value" for every value. */
    SearchRequest appendExclusiveMultiValueClause(Iterable<? extends T> values, SearchRequest searchRequest);

    interface Factory<T>
    {
        SearchRequestAppender<T> getSearchRequestAppender();
    }
}
