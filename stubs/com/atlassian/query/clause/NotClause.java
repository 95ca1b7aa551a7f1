/* Part of the host stand-in (stubs/): the negation of one sub-clause. Not the real host API. */
package com.atlassian.query.clause;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Negates one non-null sub-clause; its text brackets non-terminal ones, as NOT (a = 1 OR b = 2).
 */
public class NotClause implements Clause
{
    private final Clause subClause;

    public NotClause(final Clause subClause)
    {
        this.subClause = Objects.requireNonNull(subClause);
    }

    public Clause getSubClause()
    {
        return subClause;
    }

    @Override
    public String getName()
    {
        return "NOT";
    }

    @Override
    public List<Clause> getClauses()
    {
        return Collections.singletonList(subClause);
    }

    @Override
    public <R> R accept(final ClauseVisitor<R> visitor)
    {
        return visitor.visit(this);
    }

    @Override
    public String toString()
    {
        return "NOT " + (subClause instanceof TerminalClause ? subClause.toString() : "(" + subClause + ")");
    }
}
