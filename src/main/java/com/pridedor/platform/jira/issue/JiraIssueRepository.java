/*
 * Turns plug-in issue requests into host calls. Single issues are fetched by id or key from the
 * issue manager and wrapped with their account readable. Issue ids are found by building a search
 * string from a query's account ids and running it as the signed-in user. Null ids or keys and
 * unknown issues come back as null, while unparsable or failing searches end in an
 * IllegalStateException.
 */
package com.pridedor.platform.jira.issue;

import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableSet;
import com.pridedor.platform.api.issue.IssueQuery;
import com.pridedor.platform.api.issue.IssueRepository;
import com.pridedor.platform.api.issue.TempoIssue;

import java.util.HashSet;
import java.util.Set;

/**
 * Reads issues through the host's issue manager and finds them with the host's issue search.
 */
public class JiraIssueRepository implements IssueRepository {

    private final IssueManager issueManager;
    private final JiraAuthenticationContext jiraAuthenticationContext;
    private final SearchService searchService;

    public JiraIssueRepository(IssueManager issueManager, JiraAuthenticationContext jiraAuthenticationContext,
                               SearchService searchService) {
        this.issueManager = issueManager;
        this.jiraAuthenticationContext = jiraAuthenticationContext;
        this.searchService = searchService;
    }

    @Override
    public TempoIssue getIssueObject(Long issueId) {
        // A null id returns null without calling the manager; an id the manager does not find also
        // gives null, through toTempoIssue.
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
        // For a search name of acct and account ids 3 and 7, the string is "acct in (3, 7)".
        String jql = query.getAccountJQLSearchName() + " in (" + Joiner.on(", ").join(query.getAccountIds()) + ")";
        ApplicationUser user = jiraAuthenticationContext.getLoggedInUser();
        SearchService.ParseResult parseResult = searchService.parseQuery(user, jql);
        // Parse errors are raised before any search runs, and both these and search failures
        // become unchecked exceptions that carry the search string.
        if (!parseResult.isValid()) {
            throw new IllegalStateException("Issue search failed for: " + jql + ": " + parseResult.getError());
        }
        try {
            // A set, so an issue returned twice is counted once.
            Set<Long> ids = new HashSet<>();
            for (Issue issue : searchService.search(user, parseResult.getQuery()).getIssues()) {
                ids.add(issue.getId());
            }
            return ids;
        } catch (SearchException e) {
            throw new IllegalStateException("Issue search failed for: " + jql, e);
        }
    }

    private static TempoIssue toTempoIssue(Issue issue) {
        // True makes the account field readable on the wrapped issue.
        return issue == null ? null : new JiraTempoIssue(issue, true);
    }
}
