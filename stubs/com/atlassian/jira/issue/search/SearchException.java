/* Part of the host stand-in (stubs/): a query the search cannot run. Not the real host API. */
package com.atlassian.jira.issue.search;

public class SearchException extends Exception
{
    public SearchException(String message)
    {
        super(message);
    }
}
