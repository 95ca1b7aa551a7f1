/* Part of the host stand-in (stubs/): common part of the AND and OR clauses. Not the real host API. */
package com.atlassian.query.clause;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public abstract class MultiClause implements Clause
{
    private final List<Clause> clauses;

    protected MultiClause(final Collection<? extends Clause> clauses)
    {
        if (clauses.isEmpty())
        {
            throw new IllegalArgumentException("A " + getName() + " clause needs at least one sub-clause");
        }
        this.clauses = Collections.unmodifiableList(new ArrayList<>(clauses));
    }

    @Override
    public List<Clause> getClauses()
    {
        return clauses;
    }

    /** Query-language text; sub-clauses that bind looser than this one are parenthesised. */
    @Override
    public String toString()
    {
        return clauses.stream()
                .map(c -> c instanceof OrClause && !(this instanceof OrClause) ? "(" + c + ")" : c.toString())
                .collect(Collectors.joining(" " + getName() + " "));
    }
}
