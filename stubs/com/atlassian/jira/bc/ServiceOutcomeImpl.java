/* Part of the host stand-in (stubs/): the plain ServiceOutcome holding an error collection and a value. Not the real host API. */
package com.atlassian.jira.bc;

import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;

public class ServiceOutcomeImpl<T> implements ServiceOutcome<T>
{
    private final ErrorCollection errorCollection;
    private final T value;

    public ServiceOutcomeImpl(ErrorCollection errorCollection, T value)
    {
        this.errorCollection = errorCollection == null ? new SimpleErrorCollection() : errorCollection;
        this.value = value;
    }

    /** A valid outcome with the value. */
    public static <T> ServiceOutcomeImpl<T> ok(T value)
    {
        return new ServiceOutcomeImpl<>(new SimpleErrorCollection(), value);
    }

    /** An invalid outcome with the error message and no value. */
    public static <T> ServiceOutcomeImpl<T> error(String errorMessage)
    {
        ErrorCollection errors = new SimpleErrorCollection();
        errors.addErrorMessage(errorMessage);
        return new ServiceOutcomeImpl<>(errors, null);
    }

    /** An outcome that is valid if the errors hold none. */
    public static <T> ServiceOutcomeImpl<T> from(ErrorCollection errorCollection, T value)
    {
        return new ServiceOutcomeImpl<>(errorCollection, value);
    }

    /** An outcome with no value, valid if the errors hold none. */
    public static <T> ServiceOutcomeImpl<T> from(ErrorCollection errorCollection)
    {
        return new ServiceOutcomeImpl<>(errorCollection, null);
    }

    @Override
    public boolean isValid()
    {
        return !errorCollection.hasAnyErrors();
    }

    @Override
    public ErrorCollection getErrorCollection()
    {
        return errorCollection;
    }

    @Override
    public T getReturnedValue()
    {
        return value;
    }

    @Override
    public T get()
    {
        return value;
    }
}
