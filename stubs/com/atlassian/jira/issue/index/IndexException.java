/* Part of the host stand-in (stubs/): an issue could not be (re)indexed. Not the real host API. */
package com.atlassian.jira.issue.index;

public class IndexException extends Exception
{
    public IndexException(final String message)
    {
        super(message);
    }
}
