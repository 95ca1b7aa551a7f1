/* Part of the host stand-in (stubs/): sub-clauses that must all hold. Not the real host API. */
package com.atlassian.query.clause;

import java.util.Collection;

public class AndClause extends MultiClause
{
    public AndClause(final Collection<? extends Clause> clauses)
    {
        super(clauses);
    }

    @Override
    public String getName()
    {
        return "AND";
    }

    @Override
    public <R> R accept(final ClauseVisitor<R> visitor)
    {
        return visitor.visit(this);
    }
}
