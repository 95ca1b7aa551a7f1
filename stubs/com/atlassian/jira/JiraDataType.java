/* Part of the host stand-in (stubs/): the type of the values a query clause or function deals in. Not the real host API. */
package com.atlassian.jira;

public interface JiraDataType
{
    /** The Java type of the values. */
    Class<?> getType();
}
