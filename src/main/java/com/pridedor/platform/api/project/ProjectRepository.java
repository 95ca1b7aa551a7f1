package com.pridedor.platform.api.project;

import com.atlassian.jira.bc.ServiceOutcome;

import java.util.List;

/**
 * Reads the host's projects.
 */
public interface ProjectRepository {

    /**
     * The project with the given id; a NOT_FOUND error when there is none.
     */
    ServiceOutcome<TempoProject> getProject(long projectId);

    /**
     * The projects the signed-in user may browse.
     */
    ServiceOutcome<List<TempoProject>> getProjects();

    /**
     * The projects the signed-in user may browse.
     */
    ServiceOutcome<List<TempoProject>> getMyProjects();

    /**
     * Every project, whoever asks.
     */
    ServiceOutcome<List<TempoProject>> getAllProjects();
}
