/* Part of the host stand-in (stubs/): a project of the host. Not the real host API. */
package com.atlassian.jira.project;

import com.atlassian.jira.user.ApplicationUser;

public interface Project
{
    Long getId();

    String getKey();

    String getName();

    /** The project lead, or null if there is none. */
    ApplicationUser getProjectLead();
}
