/* Part of the host stand-in (stubs/): an operation on an issue that shows a screen. Not the real host API. */
package com.atlassian.jira.issue.operation;

public final class IssueOperation
{
    private final String name;

    public IssueOperation(final String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
