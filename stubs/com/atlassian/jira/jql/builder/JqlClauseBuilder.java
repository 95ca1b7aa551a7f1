/* Part of the host stand-in (stubs/): fluent builder of a query's where clause. Not the real host API. */
package com.atlassian.jira.jql.builder;

import com.atlassian.query.Query;
import com.atlassian.query.operator.Operator;

/**
 * Only part of the real builder: and(), or() and defaultOr() are absent here.
 */
public interface JqlClauseBuilder
{
    /** Clauses added one after another are joined with AND. */
    JqlClauseBuilder defaultAnd();

    /** Negates the next clause or sub-clause added. */
    JqlClauseBuilder not();

    /** Opens a parenthesised sub-clause. */
    JqlClauseBuilder sub();

    /** Closes the sub-clause opened last. */
    JqlClauseBuilder endsub();

    /** Adds {@code field = "value"}. */
    JqlClauseBuilder addStringCondition(String clauseName, String value);

    /** Adds {@code field <operator> "value"}. */
    JqlClauseBuilder addStringCondition(String clauseName, Operator operator, String value);

    /** Adds {@code field IS EMPTY}. */
    JqlClauseBuilder addEmptyCondition(String clauseName);

    /** The query with the built where clause (and the order of the query the builder started from). */
    Query buildQuery();
}
