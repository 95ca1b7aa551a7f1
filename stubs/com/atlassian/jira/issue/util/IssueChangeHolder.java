/* Part of the host stand-in (stubs/): collects the history entries of one issue change (a type only: the host records none for a field value). Not the real host API. */
package com.atlassian.jira.issue.util;

public interface IssueChangeHolder
{
}
