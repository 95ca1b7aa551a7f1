/* Part of the host stand-in (stubs/): the result of a service call, a value or the errors that prevented it. Not the real host API. */
package com.atlassian.jira.bc;

import com.atlassian.jira.util.ErrorCollection;

public interface ServiceOutcome<T>
{
    /** True if the errors hold no error. */
    boolean isValid();

    ErrorCollection getErrorCollection();

    T getReturnedValue();

    /** Same as {@link #getReturnedValue()}. */
    T get();
}
