/* Part of the host stand-in (stubs/): a project of the host. Not the real host API. */
package com.atlassian.jira.project;

public interface Project
{
    Long getId();

    String getKey();

    String getName();
}
