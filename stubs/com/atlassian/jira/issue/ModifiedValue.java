/* Part of the host stand-in (stubs/): the old and the new value of a field change. Not the real host API. */
package com.atlassian.jira.issue;

public class ModifiedValue
{
    private final Object oldValue;
    private final Object newValue;

    public ModifiedValue(final Object oldValue, final Object newValue)
    {
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public Object getOldValue()
    {
        return oldValue;
    }

    public Object getNewValue()
    {
        return newValue;
    }
}
