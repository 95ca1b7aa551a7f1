/*
 * Adapts a host project to the plug-in's project type; id, key and name are read from the wrapped
 * project on every call rather than copied.
 */
package com.pridedor.platform.jira.project;

import com.atlassian.jira.project.Project;
import com.pridedor.platform.api.project.TempoProject;

/**
 * A host project as a {@link TempoProject}.
 */
public class JiraTempoProject implements TempoProject {

    private final Project project;

    public JiraTempoProject(Project project) {
        this.project = project;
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
}
