/* Part of the host stand-in (stubs/): a submitted value a custom-field type refuses, with its message. Not the real host API. */
package com.atlassian.jira.issue.customfields.impl;

public class FieldValidationException extends Exception
{
    public FieldValidationException(String message)
    {
        super(message);
    }
}
