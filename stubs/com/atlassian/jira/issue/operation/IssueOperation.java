/* Part of the host stand-in (stubs/): an operation on an issue that shows a screen, known by its identity. Not the real host API. */
package com.atlassian.jira.issue.operation;

public final class IssueOperation
{
    IssueOperation()
    {
    }
}
