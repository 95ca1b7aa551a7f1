/* Part of the host stand-in (stubs/): the plain ErrorCollection that keeps what is added to it. Not the real host API. */
package com.atlassian.jira.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Collects field errors by field name (a repeated field keeps its last message in its first
 * position), general messages in order with duplicates, and only non-null reasons, returning
 * read-only views.
 */
public class SimpleErrorCollection implements ErrorCollection
{
    private final Map<String, String> errors = new LinkedHashMap<>();
    private final List<String> errorMessages = new ArrayList<>();
    private final Set<Reason> reasons = EnumSet.noneOf(Reason.class);

    @Override
    public void addError(String field, String message)
    {
        errors.put(field, message);
    }

    @Override
    public void addError(String field, String message, Reason reason)
    {
        addError(field, message);
        addReason(reason);
    }

    @Override
    public void addErrorMessage(String message)
    {
        errorMessages.add(message);
    }

    @Override
    public void addErrorCollection(ErrorCollection other)
    {
        errors.putAll(other.getErrors());
        errorMessages.addAll(other.getErrorMessages());
        reasons.addAll(other.getReasons());
    }

    @Override
    public void addReason(Reason reason)
    {
        if (reason != null)
        {
            reasons.add(reason);
        }
    }

    @Override
    public Collection<String> getErrorMessages()
    {
        return Collections.unmodifiableList(errorMessages);
    }

    @Override
    public Map<String, String> getErrors()
    {
        return Collections.unmodifiableMap(errors);
    }

    @Override
    public Set<Reason> getReasons()
    {
        return Collections.unmodifiableSet(reasons);
    }

    @Override
    public boolean hasAnyErrors()
    {
        return !errors.isEmpty() || !errorMessages.isEmpty();
    }

    @Override
    public String toString()
    {
        return "Errors: " + errors + ", error messages: " + errorMessages + ", reasons: " + reasons;
    }
}
