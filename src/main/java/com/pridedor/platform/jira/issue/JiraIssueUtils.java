package com.pridedor.platform.jira.issue;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.pridedor.platform.api.issue.TempoIssue;

/**
 * Converts between the plug-in's and the host's issues.
 */
public final class JiraIssueUtils {

    private JiraIssueUtils() {
    }

    /**
     * The host issue behind the given one, or null for null or an issue the host no longer has.
     */
    public static Issue toIssue(TempoIssue issue) {
        if (issue == null) {
            return null;
        }
        // Wrapped host issues are unwrapped without a lookup. Any other implementation is fetched
        // again by id through the issue manager.
        if (issue instanceof JiraTempoIssue) {
            return ((JiraTempoIssue) issue).getIssue();
        }
        return ComponentAccessor.getComponent(IssueManager.class).getIssueObject(issue.getId());
    }
}
