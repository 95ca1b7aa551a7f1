/* Part of the host stand-in (stubs/): finds the host's projects. Not the real host API. */
package com.atlassian.jira.project;

import java.util.List;

public interface ProjectManager
{
    /** The project of that id, or null. */
    Project getProjectObj(Long id);

    /** The project of that key in any case, or null. */
    Project getProjectObjByKeyIgnoreCase(String key);

    List<Project> getProjectObjects();
}
