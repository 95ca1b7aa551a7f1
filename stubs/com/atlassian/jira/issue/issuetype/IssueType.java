/* Part of the host stand-in (stubs/): an issue type. Not the real host API. */
package com.atlassian.jira.issue.issuetype;

public interface IssueType
{
    String getId();

    boolean isSubTask();
}
