/* Part of the host stand-in (stubs/): sub-clauses of which at least one must hold. Not the real host API. */
package com.atlassian.query.clause;

import java.util.Collection;

public class OrClause extends MultiClause
{
    public OrClause(final Collection<? extends Clause> clauses)
    {
        super(clauses);
    }

    @Override
    public String getName()
    {
        return "OR";
    }

    @Override
    public <R> R accept(final ClauseVisitor<R> visitor)
    {
        return visitor.visit(this);
    }
}
