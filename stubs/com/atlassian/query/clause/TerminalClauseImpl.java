/* Part of the host stand-in (stubs/): a leaf clause "field operator operand". Not the real host API. */
package com.atlassian.query.clause;

import com.atlassian.query.operand.Operand;
import com.atlassian.query.operator.Operator;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Leaf clause with all three parts required; its text quotes a field holding spaces, brackets,
 * operator signs, commas or quotes, e.g. "Team Name" = "x".
 */
public class TerminalClauseImpl implements TerminalClause
{
    private final String name;
    private final Operator operator;
    private final Operand operand;

    public TerminalClauseImpl(final String name, final Operator operator, final Operand operand)
    {
        this.name = Objects.requireNonNull(name);
        this.operator = Objects.requireNonNull(operator);
        this.operand = Objects.requireNonNull(operand);
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public Operator getOperator()
    {
        return operator;
    }

    @Override
    public Operand getOperand()
    {
        return operand;
    }

    @Override
    public List<Clause> getClauses()
    {
        return Collections.emptyList();
    }

    @Override
    public <R> R accept(final ClauseVisitor<R> visitor)
    {
        return visitor.visit(this);
    }

    @Override
    public String toString()
    {
        final String field = name.matches("[^\\s()=!<>~,\"']+") ? name : "\"" + name.replace("\"", "\\\"") + "\"";
        return field + " " + operator.getDisplayString() + " " + operand.getDisplayString();
    }
}
