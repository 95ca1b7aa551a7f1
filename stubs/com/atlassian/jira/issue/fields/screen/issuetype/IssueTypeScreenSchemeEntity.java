/* Part of the host stand-in (stubs/): one issue-type-to-screen-scheme entry. Not the real host API. */
package com.atlassian.jira.issue.fields.screen.issuetype;

public interface IssueTypeScreenSchemeEntity
{
    /** The issue type id, or null for the default entry. */
    String getIssueTypeId();

    Long getFieldScreenSchemeId();
}
