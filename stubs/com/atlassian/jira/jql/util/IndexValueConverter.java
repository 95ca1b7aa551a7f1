/* Part of the host stand-in (stubs/): turns a query literal into the value a field is searched by. Not the real host API. */
package com.atlassian.jira.jql.util;

import com.atlassian.jira.jql.operand.QueryLiteral;

public interface IndexValueConverter
{
    /** The searchable value for the literal, or null when it matches nothing. */
    String convertToIndexValue(QueryLiteral rawValue);
}
