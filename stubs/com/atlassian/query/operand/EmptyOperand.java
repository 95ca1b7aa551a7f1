/* Part of the host stand-in (stubs/): the EMPTY operand of a query clause. Not the real host API. */
package com.atlassian.query.operand;

public final class EmptyOperand implements Operand
{
    public static final EmptyOperand EMPTY = new EmptyOperand();

    @Override
    public String getDisplayString()
    {
        return "EMPTY";
    }

    @Override
    public boolean equals(final Object o)
    {
        return o instanceof EmptyOperand;
    }

    @Override
    public int hashCode()
    {
        return EmptyOperand.class.hashCode();
    }

    @Override
    public String toString()
    {
        return getDisplayString();
    }
}
