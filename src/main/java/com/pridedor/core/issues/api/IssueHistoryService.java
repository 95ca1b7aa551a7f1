package com.pridedor.core.issues.api;

import com.pridedor.platform.api.issue.TempoIssue;

import java.util.Optional;

/**
 * Reads an issue's former parent from the host's change history.
 */
public interface IssueHistoryService {

    /**
     * The key of the parent the issue lost when it last stopped being a sub-task.
     */
    Optional<String> findPreviousParentIssueKeyAfterTypeConversion(TempoIssue issue);

    /**
     * The key of the parent the issue had before the given change group changed it; empty without a
     * change group.
     */
    Optional<String> findPreviousParentIssueKeyAfterParentChange(TempoIssue issue, Long changeGroupId);
}
