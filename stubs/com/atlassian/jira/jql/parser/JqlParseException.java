/* Part of the host stand-in (stubs/): thrown when query-language text cannot be parsed. Not the real host API. */
package com.atlassian.jira.jql.parser;

public class JqlParseException extends Exception
{
    public JqlParseException(final String message)
    {
        super(message);
    }
}
