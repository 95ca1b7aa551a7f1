/*
 * Serves JSON REST endpoints under /field about the account custom field: one returns the field's
 * description, and the others report whether the field sits on any screen. Both screen checks walk
 * down to screen tabs and their layout items. They stop at the first item whose field id equals
 * the account field's id and answer true or false with status 200. The account field is fetched
 * from AccountsCustomFieldService on each request and is not held by the resource.
 */
package com.pridedor.accounts.customfield.rest;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.screen.FieldScreen;
import com.atlassian.jira.issue.fields.screen.FieldScreenLayoutItem;
import com.atlassian.jira.issue.fields.screen.FieldScreenManager;
import com.atlassian.jira.issue.fields.screen.FieldScreenScheme;
import com.atlassian.jira.issue.fields.screen.FieldScreenSchemeItem;
import com.atlassian.jira.issue.fields.screen.FieldScreenSchemeManager;
import com.atlassian.jira.issue.fields.screen.FieldScreenTab;
import com.atlassian.jira.issue.fields.screen.issuetype.IssueTypeScreenScheme;
import com.atlassian.jira.issue.fields.screen.issuetype.IssueTypeScreenSchemeEntity;
import com.atlassian.jira.issue.fields.screen.issuetype.IssueTypeScreenSchemeManager;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.pridedor.accounts.customfield.api.AccountsCustomFieldService;
import com.pridedor.platform.api.service.RestUtil;

import java.util.Collection;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/field")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public class AccountCustomFieldResource {

    private final AccountsCustomFieldService accountsCustomFieldService;
    private final FieldScreenManager fieldScreenManager;
    private final IssueTypeScreenSchemeManager issueTypeScreenSchemeManager;
    private final FieldScreenSchemeManager fieldScreenSchemeManager;
    private final ProjectManager projectManager;

    public AccountCustomFieldResource(AccountsCustomFieldService accountsCustomFieldService,
                                      FieldScreenManager fieldScreenManager,
                                      IssueTypeScreenSchemeManager issueTypeScreenSchemeManager,
                                      FieldScreenSchemeManager fieldScreenSchemeManager,
                                      ProjectManager projectManager) {
        this.accountsCustomFieldService = accountsCustomFieldService;
        this.fieldScreenManager = fieldScreenManager;
        this.issueTypeScreenSchemeManager = issueTypeScreenSchemeManager;
        this.fieldScreenSchemeManager = fieldScreenSchemeManager;
        this.projectManager = projectManager;
    }

    @GET
    public Response getAccountCF() {
        // When the account field can't be resolved, RestUtil turns the failed outcome into an
        // error response instead of a bean.
        ServiceOutcome<CustomField> accountCfResult = accountsCustomFieldService.getAccountCustomField();
        if (!accountCfResult.isValid()) {
            return RestUtil.createErrorResponse(accountCfResult);
        }

        // The bean copies the field's id, name and JSON schema and sets its capability flags to
        // true.
        return Response.ok(new CustomFieldBean(accountCfResult.getReturnedValue())).build();
    }

    @GET
    @Path("/setOnScreen")
    public Response getSetOnScreen() {
        // Scans every screen, with no project filter. A missing or invalid account field makes
        // every screen test false, so the answer is then false, not an error.
        final Collection<FieldScreen> fieldScreens = fieldScreenManager.getFieldScreens();
        for (final FieldScreen fieldScreen : fieldScreens) {
            if (getIsAccountCustomFieldSetOnScreen(fieldScreen)) {
                return Response.ok(true).build();
            }
        }

        return Response.ok(false).build();
    }

    @GET
    @Path("/setOnScreen/project/{projectId}")
    public Response getSetOnScreenByProject(@PathParam("projectId") final long projectId) {
        // An unknown project id answers false rather than an error status.
        final Project project = projectManager.getProjectObj(projectId);
        if (project == null) {
            return Response.ok(false).build();
        }
        // The path runs from the project to its issue type screen scheme, then to each entity's
        // field screen scheme, then to each scheme item's screen. A screen reached through several
        // entities is tested each time it appears.
        final IssueTypeScreenScheme issueTypeScreenScheme = issueTypeScreenSchemeManager.getIssueTypeScreenScheme(project);
        for (IssueTypeScreenSchemeEntity issueTypeScreenSchemeEntity : issueTypeScreenScheme.getEntities()) {
            final FieldScreenScheme fieldScreenScheme = fieldScreenSchemeManager.getFieldScreenScheme(issueTypeScreenSchemeEntity.getFieldScreenSchemeId());
            for (FieldScreenSchemeItem fieldScreenSchemeItem : fieldScreenScheme.getFieldScreenSchemeItems()) {
                final FieldScreen fieldScreen = fieldScreenSchemeItem.getFieldScreen();
                if (getIsAccountCustomFieldSetOnScreen(fieldScreen)) {
                    return Response.ok(true).build();
                }
            }
        }

        return Response.ok(false).build();
    }

    /**
     * A screen with no tabs, or with tabs that hold no items, gives false.
     */
    private boolean getIsAccountCustomFieldSetOnScreen(final FieldScreen fieldScreen) {
        for (final FieldScreenTab tab : fieldScreen.getTabs()) {
            for (final FieldScreenLayoutItem item : tab.getFieldScreenLayoutItems()) {
                // The account field is looked up again for every item. Without a valid account
                // field no item matches.
                final ServiceOutcome<CustomField> accountCfResult = accountsCustomFieldService.getAccountCustomField();
                if (accountCfResult.isValid() && item.getFieldId().equals(accountCfResult.getReturnedValue().getId())) {
                    return true;
                }
            }
        }

        return false;
    }
}
