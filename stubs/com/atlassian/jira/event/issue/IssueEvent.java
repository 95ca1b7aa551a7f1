/* Part of the host stand-in (stubs/): published when an issue is created, changed or moved. Not the real host API. */
package com.atlassian.jira.event.issue;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.user.ApplicationUser;

import org.ofbiz.core.entity.GenericValue;

public class IssueEvent
{
    private final Issue issue;
    private final GenericValue changeLog;
    private final Long eventTypeId;

    /** user: who made the change (no listener asks); changeLog: the change group of this change ("id", "issue", "author"), or null when nothing was recorded. */
    public IssueEvent(final Issue issue, final ApplicationUser user, final GenericValue changeLog, final Long eventTypeId)
    {
        this.issue = issue;
        this.changeLog = changeLog;
        this.eventTypeId = eventTypeId;
    }

    public Issue getIssue()
    {
        return issue;
    }

    public GenericValue getChangeLog()
    {
        return changeLog;
    }

    public Long getEventTypeId()
    {
        return eventTypeId;
    }
}
