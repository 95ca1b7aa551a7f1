/* Part of the host stand-in (stubs/): one resolved value of an operand (text, number or empty). Not the real host API. */
package com.atlassian.jira.jql.operand;

import com.atlassian.query.operand.Operand;

import java.util.Objects;

public class QueryLiteral
{
    private final Operand sourceOperand;
    private final String stringValue;
    private final Long longValue;

    /** An empty literal. */
    public QueryLiteral(final Operand sourceOperand)
    {
        this.sourceOperand = sourceOperand;
        this.stringValue = null;
        this.longValue = null;
    }

    public QueryLiteral(final Operand sourceOperand, final String stringValue)
    {
        this.sourceOperand = sourceOperand;
        this.stringValue = stringValue;
        this.longValue = null;
    }

    public QueryLiteral(final Operand sourceOperand, final long longValue)
    {
        this.sourceOperand = sourceOperand;
        this.stringValue = null;
        this.longValue = longValue;
    }

    public Operand getSourceOperand()
    {
        return sourceOperand;
    }

    /** The text value, or null when the literal is a number or empty. */
    public String getStringValue()
    {
        return stringValue;
    }

    /** The number value, or null when the literal is text or empty. */
    public Long getLongValue()
    {
        return longValue;
    }

    public boolean isEmpty()
    {
        return stringValue == null && longValue == null;
    }

    /** The value as text, or null when empty. */
    public String asString()
    {
        return longValue != null ? longValue.toString() : stringValue;
    }

    @Override
    public boolean equals(final Object o)
    {
        if (!(o instanceof QueryLiteral))
        {
            return false;
        }
        final QueryLiteral other = (QueryLiteral) o;
        return Objects.equals(stringValue, other.stringValue) && Objects.equals(longValue, other.longValue);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(stringValue, longValue);
    }

    @Override
    public String toString()
    {
        return isEmpty() ? "EMPTY" : asString();
    }
}
