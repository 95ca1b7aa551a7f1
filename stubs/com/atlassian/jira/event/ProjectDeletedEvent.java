/* Part of the host stand-in (stubs/): fired after a project was deleted. Not the real host API. */
package com.atlassian.jira.event;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;

public class ProjectDeletedEvent
{
    private final Project project;

    /** @param user who deleted the project (no listener asks); @param project the deleted project */
    public ProjectDeletedEvent(ApplicationUser user, Project project)
    {
        this.project = project;
    }

    public Project getProject()
    {
        return project;
    }
}
