/*
 * Part of the host stand-in (stubs/): the host's registry of query-language functions by name, filled by the
 * launcher from the plug-in's jql-function modules. Not the real host API.
 */
package standin;

import com.atlassian.jira.plugin.jql.function.JqlFunction;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.MessageSet;
import com.atlassian.jira.util.MessageSetImpl;
import com.atlassian.query.clause.TerminalClause;
import com.atlassian.query.operand.FunctionOperand;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class JqlFunctions
{
    private static final Map<String, JqlFunction> FUNCTIONS = new ConcurrentHashMap<>();

    private JqlFunctions()
    {
    }

    /** Registers a function under its name (names are matched case-insensitively). */
    public static void register(final String name, final JqlFunction function)
    {
        FUNCTIONS.put(name.toLowerCase(Locale.ROOT), function);
    }

    /** The function of that name, or null. */
    public static JqlFunction get(final String name)
    {
        return name == null ? null : FUNCTIONS.get(name.toLowerCase(Locale.ROOT));
    }

    /**
     * Checks a function call before a search runs: the function must exist and get at least its minimum number of
     * arguments; then the function's own validation answers.
     */
    public static MessageSet validate(final ApplicationUser searcher, final FunctionOperand operand, final TerminalClause clause)
    {
        final JqlFunction function = get(operand.getName());
        final MessageSetImpl messages = new MessageSetImpl();
        if (function == null)
        {
            messages.addErrorMessage("Unable to find the function '" + operand.getDisplayString() + "' in the field '" + clause.getName() + "'.");
            return messages;
        }
        if (operand.getArgs().size() < function.getMinimumNumberOfExpectedArguments())
        {
            messages.addErrorMessage("Function '" + operand.getName() + "' expected at least " + function.getMinimumNumberOfExpectedArguments()
                    + " argument(s) but received " + operand.getArgs().size() + ".");
            return messages;
        }
        return function.validate(searcher, operand, clause);
    }
}
