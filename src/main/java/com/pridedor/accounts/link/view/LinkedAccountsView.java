/*
 * Backs the project administration page showing accounts linked to one project. The constructor
 * asks the page builder for the project-config styling and the linked-accounts resource context.
 * setProjectKey resolves the project and also stores it on the current request, and it must run
 * before doDefault or doExecute because the admin check reads that project. Both entry points
 * accept the parent's result only when the user is a project administrator and an accounts
 * manager; otherwise they return "permissionviolation".
 */
package com.pridedor.accounts.link.view;

import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.web.ExecutingHttpRequest;
import com.atlassian.jira.web.action.issue.SearchActionHelper;
import com.atlassian.webresource.api.assembler.PageBuilderService;
import com.pridedor.accounts.account.api.AccountService;
import com.pridedor.accounts.account.view.AccountsWebActionSupport;
import com.pridedor.core.license.api.TempoCoreLicenseService;
import com.pridedor.core.permission.api.TempoAccessService;
import com.pridedor.core.permission.api.TempoPermissionManager;
import com.pridedor.platform.api.user.UserAuthenticationContext;
import com.pridedor.platform.jira.project.JiraProjectUtils;

import javax.servlet.http.HttpServletRequest;

public class LinkedAccountsView extends AccountsWebActionSupport
{
    private final ProjectManager projectManager;
    private final SearchActionHelper actionHelper;
    private String projectKey;
    private Project project;

    public LinkedAccountsView(TempoCoreLicenseService tempoCoreLicenseService,
            TempoPermissionManager tempoPermissionManager, AccountService accountService,
            PageBuilderService pageBuilderService, ProjectManager projectManager,
            SearchActionHelper actionHelper, UserAuthenticationContext authenticationContext, TempoAccessService tempoAccessService)
    {
        super(tempoCoreLicenseService, tempoAccessService, tempoPermissionManager, accountService, authenticationContext);
        this.projectManager = projectManager;
        this.actionHelper = actionHelper;
        // Requiring the resources in the constructor means every render of this action includes
        // them, whichever entry point runs.
        pageBuilderService.assembler().resources()
                .requireWebResource("com.atlassian.jira.jira-project-config-plugin:project-config-global");
        pageBuilderService.assembler().resources()
                .requireContext("tempo.accounts.project.linkedaccounts");
    }

    @Override
    public String doDefault() throws Exception
    {
        String doDefaultCheck = super.doDefault();
        // A violation from the parent is returned unchanged before the stricter checks run.
        if ("permissionviolation".equals(doDefaultCheck)) {
            return "permissionviolation";
        } else if (isProjectAdmin() && isAccountsManager()) {
            return doDefaultCheck;
        } else {
            return "permissionviolation";
        }
    }

    @Override
    public String doExecute() throws Exception
    {
        // Applies the same rule as doDefault, so both entry points guard the page equally.
        String doExecuteCheck = super.doExecute();
        if ("permissionviolation".equals(doExecuteCheck)) {
            return "permissionviolation";
        } else if (isProjectAdmin() && isAccountsManager()) {
            return doExecuteCheck;
        } else {
            return "permissionviolation";
        }
    }

    /**
     * Checks ADMINISTER_PROJECTS on the project set by setProjectKey, converted to a Tempo
     * project, for the logged-in Tempo user.
     */
    private boolean isProjectAdmin()
    {
        return tempoPermissionManager.hasUserProjectPermission(
                ProjectPermissions.ADMINISTER_PROJECTS.permissionKey(),
                JiraProjectUtils.toTempoProject(getProject()),
                getLoggedInTempoUser());
    }
    
    public String getWebItem()
    {
        return "linked_accounts_project_admin_configuration";
    }
    
    public String getWebItemName()
    {
        return "tempo-accounts.accounts";
    }
    
    public int getPageSize()
    {
        // The page size is taken from the issue-search pager filter.
        return actionHelper.getPagerFilter().getPageSize();
    }
    
    public Project getProject()
    {
        return project;
    }
    
    public String getProjectKey()
    {
        return projectKey;
    }
    
    // Puts the looked-up project on the current request for the project config page
    @SuppressWarnings("deprecation")
    public void setProjectKey(String projectKey)
    {
        this.projectKey = projectKey;
        // The lookup ignores case, so "abc" finds project ABC; an unknown key leaves project null.
        this.project = projectManager.getProjectObjByKeyIgnoreCase(projectKey);
        HttpServletRequest request = ExecutingHttpRequest.get();
        // Outside an HTTP request there is nothing to store the project on, so the attribute step
        // is skipped.
        if (request != null) {
            request.setAttribute("com.atlassian.jira.projectconfig.util.ServletRequestProjectConfigRequestCache:project",
                    project);
        }
    }
}
