/* Part of the host stand-in (stubs/): base class of plug-in query-language functions. Not the real host API. */
package com.atlassian.jira.plugin.jql.function;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.util.MessageSet;
import com.atlassian.jira.util.MessageSetImpl;
import com.atlassian.query.operand.FunctionOperand;

public abstract class AbstractJqlFunction implements JqlFunction
{
    /** Messages in the language of the current user. */
    protected I18nHelper getI18n()
    {
        return ComponentAccessor.getComponent(JiraAuthenticationContext.class).getI18nHelper();
    }

    /** An error when the call does not have exactly {@code expected} arguments. */
    protected MessageSet validateNumberOfArgs(final FunctionOperand operand, final int expected)
    {
        final MessageSetImpl messages = new MessageSetImpl();
        final int given = operand.getArgs().size();
        if (given != expected)
        {
            // A fixed English message in this stub; the host's message is translated.
            messages.addErrorMessage("Function '" + operand.getName() + "' expected " + expected + " argument(s) but received " + given + ".");
        }
        return messages;
    }
}
