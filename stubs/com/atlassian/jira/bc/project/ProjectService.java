/* Part of the host stand-in (stubs/): finds projects on behalf of a user. Not the real host API. */
package com.atlassian.jira.bc.project;

import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;

public interface ProjectService
{
    /** The project of that key if the user may browse it; otherwise an invalid result (NOT_FOUND). */
    GetProjectResult getProjectByKey(ApplicationUser user, String key);

    class GetProjectResult extends ServiceOutcomeImpl<Project>
    {
        public GetProjectResult(ErrorCollection errorCollection, Project project)
        {
            super(errorCollection, project);
        }

        public Project getProject()
        {
            return getReturnedValue();
        }
    }
}
