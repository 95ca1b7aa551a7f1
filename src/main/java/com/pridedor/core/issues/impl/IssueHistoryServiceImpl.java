/*
 * Finds an issue's former parent by filtering its change history down to parent changes and
 * reading the old value of one of them. Both public lookups share getParentChanges, which keeps
 * the host's item order. One lookup searches from the end for a removal, the other for a given
 * change group.
 */
package com.pridedor.core.issues.impl;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.changehistory.ChangeHistoryItem;
import com.atlassian.jira.issue.changehistory.ChangeHistoryManager;
import com.google.common.collect.Lists;
import com.pridedor.core.issues.api.IssueHistoryService;
import com.pridedor.platform.api.issue.TempoIssue;
import com.pridedor.platform.jira.issue.JiraIssueUtils;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

/**
 * Looks at the "Parent" items of the issue's change history; their old value is the former parent's
 * key.
 */
public class IssueHistoryServiceImpl implements IssueHistoryService {

    private static final String PARENT_FIELD = "Parent";

    private final ChangeHistoryManager changeHistoryManager;

    public IssueHistoryServiceImpl(ChangeHistoryManager changeHistoryManager) {
        this.changeHistoryManager = changeHistoryManager;
    }

    @Override
    public Optional<String> findPreviousParentIssueKeyAfterTypeConversion(TempoIssue issue) {
        // The latest change that removed the parent is the conversion from sub-task to issue.
        for (ChangeHistoryItem item : Lists.reverse(getParentChanges(issue))) {
            if (StringUtils.isBlank(item.getToString())) {
                // The old value trimmed, or empty when it is blank.
                return Optional.ofNullable(StringUtils.trimToNull(item.getFromString()));
            }
        }
        return Optional.empty();
    }

    @Override
    public Optional<String> findPreviousParentIssueKeyAfterParentChange(TempoIssue issue, Long changeGroupId) {
        // Without a group id nothing can match, so the history is not read.
        if (changeGroupId == null) {
            return Optional.empty();
        }
        for (ChangeHistoryItem item : getParentChanges(issue)) {
            // The first matching item in history order wins if the group touched Parent more than
            // once.
            if (changeGroupId.equals(item.getChangeGroupId())) {
                return Optional.ofNullable(StringUtils.trimToNull(item.getFromString()));
            }
        }
        return Optional.empty();
    }

    private List<ChangeHistoryItem> getParentChanges(TempoIssue tempoIssue) {
        Issue issue = JiraIssueUtils.toIssue(tempoIssue);
        // An issue the host cannot resolve has no history, so both lookups return empty.
        if (issue == null) {
            return Collections.emptyList();
        }
        List<ChangeHistoryItem> parentChanges = Lists.newArrayList();
        for (ChangeHistoryItem item : changeHistoryManager.getAllChangeItems(issue)) {
            // Matched ignoring case, so "parent" items count too.
            if (PARENT_FIELD.equalsIgnoreCase(item.getField())) {
                parentChanges.add(item);
            }
        }
        return parentChanges;
    }
}
