/* Part of the host stand-in (stubs/): reads an issue's change history. Not the real host API. */
package com.atlassian.jira.issue.changehistory;

import java.util.List;

import com.atlassian.jira.issue.Issue;

public interface ChangeHistoryManager
{
    /** The issue's changed fields, oldest first. */
    List<ChangeHistoryItem> getAllChangeItems(Issue issue);
}
