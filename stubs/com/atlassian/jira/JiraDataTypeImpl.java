/* Part of the host stand-in (stubs/): the JiraDataType of one Java type, which nothing reads back. Not the real host API. */
package com.atlassian.jira;

public final class JiraDataTypeImpl implements JiraDataType
{
    /**
     * This stub drops the type, unlike Jira's class, which keeps it.
     */
    public JiraDataTypeImpl(Class<?> type)
    {
    }
}
