/* Part of the host stand-in (stubs/): the MessageSet that keeps the messages added to it, in order. Not the real host API. */
package com.atlassian.jira.util;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class MessageSetImpl implements MessageSet
{
    private final Set<String> errorMessages = new LinkedHashSet<>();

    public void addErrorMessage(String message)
    {
        errorMessages.add(message);
    }

    @Override
    public Set<String> getErrorMessages()
    {
        return Collections.unmodifiableSet(errorMessages);
    }

    @Override
    public boolean hasAnyErrors()
    {
        return !errorMessages.isEmpty();
    }
}
