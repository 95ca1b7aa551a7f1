/* Part of the host stand-in (stubs/): one operation-to-screen entry of a screen scheme. Not the real host API. */
package com.atlassian.jira.issue.fields.screen;

import com.atlassian.jira.issue.operation.IssueOperation;

public interface FieldScreenSchemeItem
{
    /** The operation, or null for the default entry. */
    IssueOperation getIssueOperation();

    FieldScreen getFieldScreen();
}
