/* Part of the host stand-in (stubs/): finds the screen schemes of projects and issues. Not the real host API. */
package com.atlassian.jira.issue.fields.screen.issuetype;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.screen.FieldScreenScheme;
import com.atlassian.jira.project.Project;

public interface IssueTypeScreenSchemeManager
{
    IssueTypeScreenScheme getIssueTypeScreenScheme(Project project);

    FieldScreenScheme getFieldScreenScheme(Issue issue);
}
