/* Part of the host stand-in (stubs/): the context of all projects. Not the real host API. */
package com.atlassian.jira.issue.context;

public final class GlobalIssueContext implements JiraContextNode
{
    private static final GlobalIssueContext INSTANCE = new GlobalIssueContext();

    private GlobalIssueContext()
    {
    }

    public static GlobalIssueContext getInstance()
    {
        return INSTANCE;
    }
}
