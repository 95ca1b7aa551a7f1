package com.pridedor.platform.api.issue;

/**
 * An issue of the host as the plug-in sees it: its id and the account it carries.
 */
public interface TempoIssue {

    /**
     * Boxed, matching the Long that getIssueObject takes.
     */
    Long getId();

    /**
     * The id of the issue's account, or null when it has none.
     */
    Long getAccountId();

    /**
     * The key of the issue's account, or null when it has none.
     */
    String getAccountKey();
}
