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
}
