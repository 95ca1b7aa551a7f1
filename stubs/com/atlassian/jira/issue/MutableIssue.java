/* Part of the host stand-in (stubs/): an issue as handed out by the issue manager. Not the real host API. */
package com.atlassian.jira.issue;

public interface MutableIssue extends Issue
{
}
