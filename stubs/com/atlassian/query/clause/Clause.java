/* Part of the host stand-in (stubs/): a node of a query's where clause. Not the real host API. */
package com.atlassian.query.clause;

import java.util.List;

public interface Clause
{
    /** The field name of a terminal clause, else the connective ("AND", "OR", "NOT"). */
    String getName();

    /** The sub-clauses, in written order; empty for a terminal clause. */
    List<Clause> getClauses();

    <R> R accept(ClauseVisitor<R> visitor);
}
