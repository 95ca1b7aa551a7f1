/* Part of the host stand-in (stubs/): a value on the right of a query clause. Not the real host API. */
package com.atlassian.query.operand;

public interface Operand
{
    /** The operand as written in query-language text. */
    String getDisplayString();
}
