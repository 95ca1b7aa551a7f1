/* Part of the host stand-in (stubs/): groups issues by a field's value for statistics. Not the real host API. */
package com.atlassian.jira.issue.statistics;

import com.atlassian.jira.issue.search.SearchRequest;

import java.util.Comparator;

/**
 * The real interface's getDocumentConstant and isValidValue are absent here.
 */
public interface StatisticsMapper<T>
{
    T getValueFromLuceneField(String documentValue);

    Comparator<T> getComparator();

    boolean isFieldAlwaysPartOfAnIssue();

    /** The search narrowed to issues whose value is this one. */
    SearchRequest getSearchUrlSuffix(T value, SearchRequest searchRequest);
}
