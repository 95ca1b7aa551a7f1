/* Part of the host stand-in (stubs/): the host's operand resolver (literals as written, functions via JqlFunctions). Not the real host API. */
package standin;

import com.atlassian.jira.jql.operand.JqlOperandResolver;
import com.atlassian.jira.jql.operand.QueryLiteral;
import com.atlassian.jira.jql.query.QueryCreationContextImpl;
import com.atlassian.jira.plugin.jql.function.JqlFunction;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.query.clause.TerminalClause;
import com.atlassian.query.operand.EmptyOperand;
import com.atlassian.query.operand.FunctionOperand;
import com.atlassian.query.operand.MultiValueOperand;
import com.atlassian.query.operand.Operand;
import com.atlassian.query.operand.SingleValueOperand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Turns an operand into literals: empty gives one empty literal, a single value its long or else
 * its string, a list its members' literals in order, and a function what the registered function
 * returns; anything else gives null.
 */
public class HostOperandResolver implements JqlOperandResolver
{
    @Override
    public List<QueryLiteral> getValues(final ApplicationUser searcher, final Operand operand, final TerminalClause terminalClause)
    {
        if (operand instanceof EmptyOperand)
        {
            return Collections.singletonList(new QueryLiteral(operand));
        }
        if (operand instanceof SingleValueOperand)
        {
            final SingleValueOperand single = (SingleValueOperand) operand;
            return Collections.singletonList(single.getLongValue() != null
                    ? new QueryLiteral(operand, single.getLongValue().longValue())
                    : new QueryLiteral(operand, single.getStringValue()));
        }
        if (operand instanceof MultiValueOperand)
        {
            final List<QueryLiteral> literals = new ArrayList<>();
            for (final Operand value : ((MultiValueOperand) operand).getValues())
            {
                final List<QueryLiteral> valueLiterals = getValues(searcher, value, terminalClause);
                if (valueLiterals == null)
                {
                    return null;
                }
                literals.addAll(valueLiterals);
            }
            return literals;
        }
        if (operand instanceof FunctionOperand)
        {
            final FunctionOperand functionOperand = (FunctionOperand) operand;
            final JqlFunction function = JqlFunctions.get(functionOperand.getName());
            return function == null ? null : function.getValues(new QueryCreationContextImpl(searcher), functionOperand, terminalClause);
        }
        return null;
    }
}
