/* Part of the host stand-in (stubs/): one changed field in an issue's history. Not the real host API. */
package com.atlassian.jira.issue.changehistory;

public class ChangeHistoryItem
{
    private final long changeGroupId;
    private final String field;
    private final String fromString;
    private final String toString;

    public ChangeHistoryItem(long changeGroupId, String field, String fromString, String toString)
    {
        this.changeGroupId = changeGroupId;
        this.field = field;
        this.fromString = fromString;
        this.toString = toString;
    }

    public Long getChangeGroupId()
    {
        return changeGroupId;
    }

    /** The field's name, e.g. "Parent" (old and new parent issue key) or "issuetype". */
    public String getField()
    {
        return field;
    }

    public String getFromString()
    {
        return fromString;
    }

    public String getToString()
    {
        return toString;
    }
}
