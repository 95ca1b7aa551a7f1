/* Part of the host stand-in (stubs/): a leaf clause "field operator operand". Not the real host API. */
package com.atlassian.query.clause;

import com.atlassian.query.operand.Operand;
import com.atlassian.query.operator.Operator;

public interface TerminalClause extends Clause
{
    Operand getOperand();

    Operator getOperator();
}
