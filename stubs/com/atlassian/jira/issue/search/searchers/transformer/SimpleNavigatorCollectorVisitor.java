/* Part of the host stand-in (stubs/): collects the clauses on some field names and checks the simple search form can show them. Not the real host API. */
package com.atlassian.jira.issue.search.searchers.transformer;

import com.atlassian.query.clause.AndClause;
import com.atlassian.query.clause.Clause;
import com.atlassian.query.clause.ClauseVisitor;
import com.atlassian.query.clause.NotClause;
import com.atlassian.query.clause.OrClause;
import com.atlassian.query.clause.TerminalClause;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The form shows clauses only when they are joined by AND at the top: a collected clause under an
 * OR or a NOT makes the result invalid.
 */
public class SimpleNavigatorCollectorVisitor implements ClauseVisitor<Void>
{
    private final Set<String> clauseNames;
    private final List<TerminalClause> clauses = new ArrayList<>();
    private boolean valid = true;
    private int underOrOrNot;

    public SimpleNavigatorCollectorVisitor(final Set<String> clauseNames)
    {
        this.clauseNames = clauseNames;
    }

    public List<TerminalClause> getClauses()
    {
        return clauses;
    }

    public boolean isValid()
    {
        return valid;
    }

    @Override
    public Void visit(final AndClause andClause)
    {
        andClause.getClauses().forEach(c -> c.accept(this));
        return null;
    }

    @Override
    public Void visit(final OrClause orClause)
    {
        return visitBelow(orClause);
    }

    @Override
    public Void visit(final NotClause notClause)
    {
        return visitBelow(notClause);
    }

    @Override
    public Void visit(final TerminalClause terminalClause)
    {
        if (clauseNames.stream().anyMatch(terminalClause.getName()::equalsIgnoreCase))
        {
            clauses.add(terminalClause);
            valid &= underOrOrNot == 0;
        }
        return null;
    }

    private Void visitBelow(final Clause clause)
    {
        underOrOrNot++;
        clause.getClauses().forEach(c -> c.accept(this));
        underOrOrNot--;
        return null;
    }
}
