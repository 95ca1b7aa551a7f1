/* Part of the host stand-in (stubs/): the host's search-page helper; pages show the host's default number of entries per page. Not the real host API. */
package standin;

import com.atlassian.jira.web.action.issue.SearchActionHelper;

public class HostSearchActionHelper implements SearchActionHelper
{
    /** Entries per page of the host's result lists. */
    private static final int PAGE_SIZE = 50;

    @Override
    public PagerFilter getPagerFilter()
    {
        return new PagerFilter(PAGE_SIZE);
    }
}
