/*
 * Wraps a host project as a plug-in project, keeping null as null so callers can map lookup
 * results without checking them first.
 */
package com.pridedor.platform.jira.project;

import com.atlassian.jira.project.Project;
import com.pridedor.platform.api.project.TempoProject;

/**
 * Converts the host's projects to the plug-in's.
 */
public final class JiraProjectUtils {

    private JiraProjectUtils() {
    }

    public static TempoProject toTempoProject(Project project) {
        return project == null ? null : new JiraTempoProject(project);
    }
}
