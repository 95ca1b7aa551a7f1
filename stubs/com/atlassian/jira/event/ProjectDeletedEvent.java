/* Part of the host stand-in (stubs/): fired after a project was deleted. Not the real host API. */
package com.atlassian.jira.event;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;

public class ProjectDeletedEvent
{
    private final ApplicationUser user;
    private final Project project;

    /** @param user who deleted the project; @param project the deleted project */
    public ProjectDeletedEvent(ApplicationUser user, Project project)
    {
        this.user = user;
        this.project = project;
    }

    public ApplicationUser getUser()
    {
        return user;
    }

    public Project getProject()
    {
        return project;
    }
}
