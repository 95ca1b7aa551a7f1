/* Part of the host stand-in (stubs/): one literal value (text or number) of a query clause. Not the real host API. */
package com.atlassian.query.operand;

import java.util.Objects;

public final class SingleValueOperand implements Operand
{
    private final String stringValue;
    private final Long longValue;

    public SingleValueOperand(final String stringValue)
    {
        this.stringValue = Objects.requireNonNull(stringValue);
        this.longValue = null;
    }

    public SingleValueOperand(final Long longValue)
    {
        this.stringValue = null;
        this.longValue = Objects.requireNonNull(longValue);
    }

    /** The text value, or null when the operand is a number. */
    public String getStringValue()
    {
        return stringValue;
    }

    /** The number value, or null when the operand is text. */
    public Long getLongValue()
    {
        return longValue;
    }

    @Override
    public String getDisplayString()
    {
        return longValue != null ? longValue.toString() : quote(stringValue);
    }

    static String quote(final String value)
    {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
