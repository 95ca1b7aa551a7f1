/* Part of the host stand-in (stubs/): the type of the values a query clause or function deals in; nothing in this host asks it anything. Not the real host API. */
package com.atlassian.jira;

public interface JiraDataType
{
}
