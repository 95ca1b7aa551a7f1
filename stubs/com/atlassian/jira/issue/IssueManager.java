/* Part of the host stand-in (stubs/): looks up the host's issues. Not the real host API. */
package com.atlassian.jira.issue;

public interface IssueManager
{
    /** The issue with this id, or null. */
    MutableIssue getIssueObject(Long id);

    /** The issue with this key, or null. */
    MutableIssue getIssueObject(String key);
}
