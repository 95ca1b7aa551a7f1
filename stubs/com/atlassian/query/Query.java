/* Part of the host stand-in (stubs/): a parsed query (where clause and order). Not the real host API. */
package com.atlassian.query;

import com.atlassian.query.clause.Clause;
import com.atlassian.query.order.OrderBy;

public interface Query
{
    /** The where clause, or null when the query selects everything. */
    Clause getWhereClause();

    /** The sort order; never null, its sort list is empty when none was given. */
    OrderBy getOrderByClause();
}
