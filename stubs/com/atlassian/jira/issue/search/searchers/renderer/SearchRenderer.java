/* Part of the host stand-in (stubs/): renders a searcher's part of the issue-search form. Not the real host API. */
package com.atlassian.jira.issue.search.searchers.renderer;

import com.atlassian.jira.issue.search.SearchContext;
import com.atlassian.jira.issue.transport.FieldValuesHolder;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Map;

import webwork.action.Action;

public interface SearchRenderer
{
    String getEditHtml(ApplicationUser searcher, SearchContext searchContext, FieldValuesHolder fieldValuesHolder, Map<?, ?> displayParameters, Action action);

    String getViewHtml(ApplicationUser searcher, SearchContext searchContext, FieldValuesHolder fieldValuesHolder, Map<?, ?> displayParameters, Action action);
}
