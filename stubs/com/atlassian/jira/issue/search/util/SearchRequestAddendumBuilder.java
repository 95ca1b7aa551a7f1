/* Part of the host stand-in (stubs/): ANDs clauses for field values onto a search. Not the real host API. */
package com.atlassian.jira.issue.search.util;

import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.jql.builder.JqlClauseBuilder;
import com.atlassian.jira.jql.builder.JqlQueryBuilder;

public final class SearchRequestAddendumBuilder
{
    /** Writes the clause for one value (or for no value) into the builder. */
    public interface AddendumCallback<T>
    {
        void appendNonNullItem(T value, JqlClauseBuilder jqlClauseBuilder);

        void appendNullItem(JqlClauseBuilder jqlClauseBuilder);
    }

    private SearchRequestAddendumBuilder()
    {
    }

    /** The search ANDed with the value's clause. */
    public static <T> SearchRequest appendAndClause(final T value, final SearchRequest searchRequest, final AddendumCallback<T> callback)
    {
        final JqlClauseBuilder builder = JqlQueryBuilder.newClauseBuilder(searchRequest != null ? searchRequest.getQuery() : null).defaultAnd();
        append(value, builder, callback);
        return new SearchRequest(builder.buildQuery());
    }

    /** The search ANDed with the negation of every value's clause. */
    public static <T> SearchRequest appendAndNotClauses(final Iterable<? extends T> values, final SearchRequest searchRequest,
            final AddendumCallback<T> callback)
    {
        final JqlClauseBuilder builder = JqlQueryBuilder.newClauseBuilder(searchRequest != null ? searchRequest.getQuery() : null).defaultAnd();
        for (final T value : values)
        {
            append(value, builder.not(), callback);
        }
        return new SearchRequest(builder.buildQuery());
    }

    private static <T> void append(final T value, final JqlClauseBuilder builder, final AddendumCallback<T> callback)
    {
        if (value == null)
        {
            callback.appendNullItem(builder);
        }
        else
        {
            callback.appendNonNullItem(value, builder);
        }
    }
}
