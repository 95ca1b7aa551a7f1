/* Part of the host stand-in (stubs/): a visitor over the kinds of where-clause nodes. Not the real host API. */
package com.atlassian.query.clause;

public interface ClauseVisitor<R>
{
    R visit(AndClause andClause);

    R visit(OrClause orClause);

    R visit(NotClause notClause);

    R visit(TerminalClause terminalClause);
}
