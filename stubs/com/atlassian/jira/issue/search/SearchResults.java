/* Part of the host stand-in (stubs/): the issues a search found. Not the real host API. */
package com.atlassian.jira.issue.search;

import com.atlassian.jira.issue.Issue;

import java.util.List;

public class SearchResults
{
    private final List<Issue> issues;

    public SearchResults(List<Issue> issues)
    {
        this.issues = issues;
    }

    public List<Issue> getIssues()
    {
        return issues;
    }
}
