/* Part of the host stand-in (stubs/): one resolved value of an operand (text, number or empty). Not the real host API. */
package com.atlassian.jira.jql.operand;

import com.atlassian.query.operand.Operand;

/** Each constructor takes the operand the value was resolved from, which the value does not need. */
public class QueryLiteral
{
    /**
     * The source operand is dropped, so unlike the real class there is no getSourceOperand().
     */
    private final String stringValue;
    private final Long longValue;

    /** An empty literal. */
    public QueryLiteral(final Operand sourceOperand)
    {
        this.stringValue = null;
        this.longValue = null;
    }

    public QueryLiteral(final Operand sourceOperand, final String stringValue)
    {
        this.stringValue = stringValue;
        this.longValue = null;
    }

    public QueryLiteral(final Operand sourceOperand, final long longValue)
    {
        this.stringValue = null;
        this.longValue = longValue;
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
    public String toString()
    {
        return isEmpty() ? "EMPTY" : asString();
    }
}
