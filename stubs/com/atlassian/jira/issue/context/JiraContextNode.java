/* Part of the host stand-in (stubs/): a context (global, project ...) a custom field applies in. Not the real host API. */
package com.atlassian.jira.issue.context;

public interface JiraContextNode
{
}
