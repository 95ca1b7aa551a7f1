package com.pridedor.platform.api.issue;

import java.util.Set;

/**
 * Reads the host's issues.
 */
public interface IssueRepository {

    /**
     * The issue with the given id, or null when there is none.
     */
    TempoIssue getIssueObject(Long issueId);

    /**
     * The issue with the given key, or null when there is none.
     */
    TempoIssue getIssueObject(String issueKey);

    /**
     * The ids of the issues matching the query.
     */
    Set<Long> getIssueIds(IssueQuery query);
}
