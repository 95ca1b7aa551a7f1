/* Part of the host stand-in (stubs/): a parsed or built query. Not the real host API. */
package com.atlassian.query;

import com.atlassian.query.clause.Clause;
import com.atlassian.query.order.OrderBy;

import java.util.Collections;
import java.util.Objects;

public class QueryImpl implements Query
{
    private final Clause whereClause;
    private final OrderBy orderByClause;
    private final String queryString;

    public QueryImpl(final Clause whereClause, final OrderBy orderByClause, final String queryString)
    {
        this.whereClause = whereClause;
        this.orderByClause = orderByClause != null ? orderByClause : new OrderBy(Collections.emptyList());
        this.queryString = queryString;
    }

    @Override
    public Clause getWhereClause()
    {
        return whereClause;
    }

    @Override
    public OrderBy getOrderByClause()
    {
        return orderByClause;
    }

    @Override
    public String getQueryString()
    {
        return queryString;
    }

    @Override
    public boolean equals(final Object o)
    {
        return o instanceof QueryImpl && Objects.equals(whereClause, ((QueryImpl) o).whereClause)
                && orderByClause.equals(((QueryImpl) o).orderByClause);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(whereClause, orderByClause);
    }

    /** Query-language text of the query. */
    @Override
    public String toString()
    {
        final String where = whereClause != null ? whereClause.toString() : "";
        final String order = orderByClause.toString();
        return where.isEmpty() || order.isEmpty() ? where + order : where + " " + order;
    }
}
