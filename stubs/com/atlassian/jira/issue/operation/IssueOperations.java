/* Part of the host stand-in (stubs/): the issue operations that have screens. Not the real host API. */
package com.atlassian.jira.issue.operation;

public final class IssueOperations
{
    /**
     * Only the create operation here; the real class also has edit and view.
     */
    public static final IssueOperation CREATE_ISSUE_OPERATION = new IssueOperation();

    private IssueOperations()
    {
    }
}
