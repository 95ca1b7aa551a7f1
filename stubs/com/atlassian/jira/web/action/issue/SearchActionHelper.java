/* Part of the host stand-in (stubs/): helper of issue-search pages, giving the pager of the search results. Not the real host API. */
package com.atlassian.jira.web.action.issue;

public interface SearchActionHelper
{
    PagerFilter getPagerFilter();

    /** Paging of a result list: how many entries one page shows. */
    final class PagerFilter
    {
        private final int pageSize;

        public PagerFilter(int pageSize)
        {
            this.pageSize = pageSize;
        }

        public int getPageSize()
        {
            return pageSize;
        }
    }
}
