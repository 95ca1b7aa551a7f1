/* Part of the host stand-in (stubs/): keeps the issue search index current. Not the real host API. */
package com.atlassian.jira.issue.index;

import com.atlassian.jira.issue.Issue;

public interface IssueIndexManager
{
    void reIndex(Issue issue) throws IndexException;
}
