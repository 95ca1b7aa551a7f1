/* Part of the host stand-in (stubs/): an issue of the host. Not the real host API. */
package com.atlassian.jira.issue;

import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.project.Project;

import java.util.Collection;

public interface Issue
{
    Long getId();

    String getKey();

    Project getProjectObject();

    IssueType getIssueType();

    boolean isSubTask();

    Collection<Issue> getSubTaskObjects();

    Object getCustomFieldValue(CustomField customField);
}
