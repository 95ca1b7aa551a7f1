/* Part of the host stand-in (stubs/): resolves a clause's operand to its literal values. Not the real host API. */
package com.atlassian.jira.jql.operand;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.query.clause.TerminalClause;
import com.atlassian.query.operand.Operand;

import java.util.List;

public interface JqlOperandResolver
{
    /**
     * The literals the operand stands for when searched by the given user; an EMPTY operand gives one empty literal.
     * Null when the operand cannot be resolved (e.g. an unknown function).
     */
    List<QueryLiteral> getValues(ApplicationUser searcher, Operand operand, TerminalClause terminalClause);
}
