/* Part of the host stand-in (stubs/): ProjectManager over the host data's projects. Not the real host API. */
package com.atlassian.jira.project;

import java.util.ArrayList;
import java.util.List;

import standin.HostData;
import standin.HostProject;

public class ProjectManagerImpl implements ProjectManager
{
    @Override
    public Project getProjectObj(Long id)
    {
        return id == null ? null : HostProject.of(id);
    }

    @Override
    public Project getProjectObjByKeyIgnoreCase(String key)
    {
        HostData.ProjectRec rec = key == null ? null : HostData.get().project(key);
        return rec == null ? null : new HostProject(rec);
    }

    @Override
    public List<Project> getProjectObjects()
    {
        List<Project> result = new ArrayList<>();
        for (HostData.ProjectRec rec : HostData.get().allProjects())
        {
            result.add(new HostProject(rec));
        }
        return result;
    }
}
