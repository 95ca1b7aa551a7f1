/* Part of the host stand-in (stubs/): turns query-language text into a Query. Not the real host API. */
package com.atlassian.jira.jql.parser;

import com.atlassian.query.Query;

public interface JqlQueryParser
{
    Query parseQuery(String jqlQuery) throws JqlParseException;
}
