/* Part of the host stand-in (stubs/): the projects and issue types an issue search is limited to. Not the real host API. */
package com.atlassian.jira.issue.search;

/**
 * No methods here, unlike the real interface, which gives project and issue type ids.
 */
public interface SearchContext
{
}
