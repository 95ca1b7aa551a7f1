/* Part of the host stand-in (stubs/): the ids of the host's issue event types. Not the real host API. */
package com.atlassian.jira.event.type;

public final class EventType
{
    public static final Long ISSUE_CREATED_ID = 1L;
    public static final Long ISSUE_UPDATED_ID = 2L;
    public static final Long ISSUE_MOVED_ID = 9L;
    public static final Long ISSUE_WORKSTARTED_ID = 11L;

    private EventType()
    {
    }
}
