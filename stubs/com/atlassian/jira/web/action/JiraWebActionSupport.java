/* Part of the host stand-in (stubs/): base class of web actions (result flow, errors, signed-in user, messages). Not the real host API. */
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

public class JiraWebActionSupport implements Action
{
    public static final String PERMISSION_VIOLATION_RESULT = "permissionviolation";

    private final Map<String, String> errors = new LinkedHashMap<>();
    private final Collection<String> errorMessages = new ArrayList<>();

    /** Validates, then runs {@link #doExecute()} if validation found no errors, else returns INPUT. */
    @Override
    public String execute() throws Exception
    {
        doValidation();
        if (hasAnyErrors())
        {
            return INPUT;
        }
        return doExecute();
    }

    /** Checks the bound input; adds errors for what is invalid. Nothing to check by default. */
    protected void doValidation()
    {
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

    public void addErrorMessage(String message)
    {
        errorMessages.add(message);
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

    public boolean hasAnyErrors()
    {
        return !errors.isEmpty() || !errorMessages.isEmpty();
    }

    public ApplicationUser getLoggedInUser()
    {
        return authenticationContext().getLoggedInUser();
    }

    public String getText(String key)
    {
        return authenticationContext().getI18nHelper().getText(key);
    }

    public String getText(String key, Object... args)
    {
        return authenticationContext().getI18nHelper().getText(key, args);
    }

    private static JiraAuthenticationContext authenticationContext()
    {
        return ComponentAccessor.getComponent(JiraAuthenticationContext.class);
    }
}
