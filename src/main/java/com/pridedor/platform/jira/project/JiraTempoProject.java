package com.pridedor.platform.jira.project;

import com.atlassian.jira.project.Project;
import com.google.common.base.Preconditions;
import com.pridedor.platform.api.project.TempoProject;

/**
 * A host project as a {@link TempoProject}.
 */
public class JiraTempoProject implements TempoProject {

    private final Project project;

    public JiraTempoProject(Project project) {
        this.project = Preconditions.checkNotNull(project, "project");
    }

    public Project getProject() {
        return project;
    }

    @Override
    public long getId() {
        return project.getId();
    }

    @Override
    public String getKey() {
        return project.getKey();
    }

    @Override
    public String getName() {
        return project.getName();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof JiraTempoProject && getId() == ((JiraTempoProject) o).getId();
    }

    @Override
    public int hashCode() {
        return Long.hashCode(getId());
    }

    @Override
    public String toString() {
        return getKey();
    }
}
