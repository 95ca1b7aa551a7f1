package com.pridedor.platform.jira.issue;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.jql.parser.JqlParseException;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableSet;
import com.pridedor.platform.api.issue.IssueQuery;
import com.pridedor.platform.api.issue.IssueRepository;
import com.pridedor.platform.api.issue.TempoIssue;

import java.util.Set;

import standin.IssueSearch;

/**
 * Reads issues through the host's issue manager and finds them with the host's issue search.
 */
public class JiraIssueRepository implements IssueRepository {

    private final IssueManager issueManager;
    private final JiraAuthenticationContext jiraAuthenticationContext;

    public JiraIssueRepository(IssueManager issueManager, JiraAuthenticationContext jiraAuthenticationContext) {
        this.issueManager = issueManager;
        this.jiraAuthenticationContext = jiraAuthenticationContext;
    }

    @Override
    public TempoIssue getIssueObject(Long issueId) {
        return issueId == null ? null : toTempoIssue(issueManager.getIssueObject(issueId));
    }

    @Override
    public TempoIssue getIssueObject(String issueKey) {
        return issueKey == null ? null : toTempoIssue(issueManager.getIssueObject(issueKey));
    }

    /**
     * Searches as the signed-in user with {@code <account search name> in (<ids>)}; a query without
     * account ids matches no issue.
     */
    @Override
    public Set<Long> getIssueIds(IssueQuery query) {
        if (query.getAccountIds().isEmpty()) {
            return ImmutableSet.of();
        }
        String jql = query.getAccountJQLSearchName() + " in (" + Joiner.on(", ").join(query.getAccountIds()) + ")";
        try {
            return IssueSearch.search(jql, jiraAuthenticationContext.getLoggedInUser());
        } catch (JqlParseException e) {
            throw new IllegalStateException("Issue search failed for: " + jql, e);
        }
    }

    private static TempoIssue toTempoIssue(Issue issue) {
        return issue == null ? null : new JiraTempoIssue(issue, true);
    }
}
