/* Part of the host stand-in (stubs/): base class of web actions (result flow, errors, signed-in user). Not the real host API. */
package com.atlassian.jira.web.action;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;

import webwork.action.Action;

/**
 * execute goes straight to doExecute, which returns SUCCESS unless overridden, so gathered errors
 * never change the result; getErrors and getErrorMessages hand out the live, writable collections.
 */
public class JiraWebActionSupport implements Action
{
    public static final String PERMISSION_VIOLATION_RESULT = "permissionviolation";

    private final Map<String, String> errors = new LinkedHashMap<>();
    private final Collection<String> errorMessages = new ArrayList<>();

    /** Runs {@link #doExecute()}. */
    @Override
    public String execute() throws Exception
    {
        return doExecute();
    }

    /** Shows the input form. */
    public String doDefault() throws Exception
    {
        return INPUT;
    }

    protected String doExecute() throws Exception
    {
        return SUCCESS;
    }

    public void addError(String field, String message)
    {
        errors.put(field, message);
    }

    public void addErrorCollection(ErrorCollection errorCollection)
    {
        if (errorCollection != null)
        {
            errors.putAll(errorCollection.getErrors());
            errorMessages.addAll(errorCollection.getErrorMessages());
        }
    }

    /** Field name to error message. */
    public Map<String, String> getErrors()
    {
        return errors;
    }

    public Collection<String> getErrorMessages()
    {
        return errorMessages;
    }

    public ApplicationUser getLoggedInUser()
    {
        return ComponentAccessor.getComponent(JiraAuthenticationContext.class).getLoggedInUser();
    }
}
