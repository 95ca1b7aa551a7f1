/*
 * Answers project lookups from the host's project manager and wraps each result as a plug-in
 * project. A single project comes back as a service outcome; when the id is unknown, that outcome
 * carries a not-found error instead of a value. The list methods return an ok outcome. getProjects
 * and getMyProjects both narrow the list to projects the signed-in user may browse, while
 * getAllProjects returns every project without a permission check.
 */
package com.pridedor.platform.jira.project;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.project.ProjectRepository;
import com.pridedor.platform.api.project.TempoProject;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Reads projects through the host's project manager; the browsable ones are those the host's
 * permission manager lets the signed-in user browse.
 */
public class JiraProjectRepository implements ProjectRepository {

    private final ProjectManager projectManager;
    private final PermissionManager permissionManager;
    private final JiraAuthenticationContext jiraAuthenticationContext;
    private final I18nResources i18nResources;

    public JiraProjectRepository(ProjectManager projectManager, PermissionManager permissionManager,
            JiraAuthenticationContext jiraAuthenticationContext, I18nResources i18nResources) {
        this.projectManager = projectManager;
        this.permissionManager = permissionManager;
        this.jiraAuthenticationContext = jiraAuthenticationContext;
        this.i18nResources = i18nResources;
    }

    @Override
    public ServiceOutcome<TempoProject> getProject(long projectId) {
        Project project = projectManager.getProjectObj(projectId);
        if (project == null) {
            ErrorCollection errors = new SimpleErrorCollection();
            // The error is filed under the "project" field with reason NOT_FOUND, and its text
            // comes from the injected i18n resources.
            errors.addError("project", i18nResources.getText("tempo-accounts.error.project.notfound"),
                    ErrorCollection.Reason.NOT_FOUND);
            // Gives an outcome that holds these errors and no project, so callers must check it
            // before reading the value.
            return ServiceOutcomeImpl.from(errors, null);
        }
        return ServiceOutcomeImpl.ok(JiraProjectUtils.toTempoProject(project));
    }

    @Override
    public ServiceOutcome<List<TempoProject>> getProjects() {
        return ServiceOutcomeImpl.ok(getBrowsableProjects());
    }

    @Override
    public ServiceOutcome<List<TempoProject>> getMyProjects() {
        return ServiceOutcomeImpl.ok(getBrowsableProjects());
    }

    @Override
    public ServiceOutcome<List<TempoProject>> getAllProjects() {
        return ServiceOutcomeImpl.ok(projectManager.getProjectObjects().stream()
                .map(JiraProjectUtils::toTempoProject)
                .collect(Collectors.toList()));
    }

    private List<TempoProject> getBrowsableProjects() {
        // The user is read once per call and then checked against BROWSE_PROJECTS for each project
        // in turn, so the cost grows with the number of projects.
        ApplicationUser user = jiraAuthenticationContext.getLoggedInUser();
        return projectManager.getProjectObjects().stream()
                .filter(project -> permissionManager.hasPermission(ProjectPermissions.BROWSE_PROJECTS, project, user))
                .map(JiraProjectUtils::toTempoProject)
                .collect(Collectors.toList());
    }
}
