/* Part of the host stand-in (stubs/): a parsed or built query. Not the real host API. */
package com.atlassian.query;

import com.atlassian.query.clause.Clause;
import com.atlassian.query.order.OrderBy;

import java.util.Collections;

public class QueryImpl implements Query
{
    private final Clause whereClause;
    private final OrderBy orderByClause;

    public QueryImpl(final Clause whereClause, final OrderBy orderByClause)
    {
        this.whereClause = whereClause;
        this.orderByClause = orderByClause != null ? orderByClause : new OrderBy(Collections.emptyList());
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

    /** Query-language text of the query. */
    @Override
    public String toString()
    {
        final String where = whereClause != null ? whereClause.toString() : "";
        final String order = orderByClause.toString();
        return where.isEmpty() || order.isEmpty() ? where + order : where + " " + order;
    }
}
