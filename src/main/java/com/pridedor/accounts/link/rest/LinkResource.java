/*
 * Serves JSON REST endpoints under /link to add, read, update and delete account links, list a
 * project's links or its default link, and offer a picker of projects. Each handler calls a
 * service returning a ServiceOutcome and, on the first invalid outcome, returns RestUtil's error
 * response and stops. On success it answers 200 with a converted bean. BEAN_TO_LINK turns request
 * beans into domain links. LINK_TO_BEAN turns domain links back into beans, resolving project
 * names against the current user's browse permission.
 */
package com.pridedor.accounts.link.rest;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.permission.ProjectPermissions;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.account.api.AccountService;
import com.pridedor.accounts.link.api.AccountLink;
import com.pridedor.accounts.link.api.AccountLinkService;
import com.pridedor.core.permission.api.TempoPermissionManager;
import com.pridedor.platform.api.project.ProjectRepository;
import com.pridedor.platform.api.project.TempoProject;
import com.pridedor.platform.api.service.RestUtil;
import com.pridedor.platform.api.user.UserAuthenticationContext;

import java.util.Collection;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;

@Path("/link")
@Produces({ MediaType.APPLICATION_JSON })
@Consumes({ MediaType.APPLICATION_JSON })
public class LinkResource
{
    private final AccountService accountService;
    private final AccountLinkService linkService;
    private final ProjectRepository projectRepository;
    private final UserAuthenticationContext authContext;
    private final TempoPermissionManager tempoPermissionManager;

    @Autowired
    public LinkResource(AccountService accountService, AccountLinkService linkService, ProjectRepository projectRepository, UserAuthenticationContext authContext,
            TempoPermissionManager tempoPermissionManager)
    {
        this.accountService = accountService;
        this.linkService = linkService;
        this.projectRepository = projectRepository;
        this.authContext = authContext;
        this.tempoPermissionManager = tempoPermissionManager;
    }

    // The account is looked up from the body's accountId first, so an unknown account ends the
    // request before linkService.addLink runs.
    @POST
    public Response addLink(AccountLinkBean linkBean)
    {
        ServiceOutcome<Account> account = accountService.getAccountById(linkBean.getAccountId());
        if (!account.isValid()) {
            return RestUtil.createErrorResponse(account);
        }
        // The bean's id goes through BEAN_TO_LINK as linkId, and the resolved Account is passed
        // alongside the link.
        ServiceOutcome<AccountLink> addLink = linkService.addLink(BEAN_TO_LINK.apply(linkBean), account.getReturnedValue());
        if (!addLink.isValid()) {
            return RestUtil.createErrorResponse(addLink);
        }
        return Response.ok(LINK_TO_BEAN.apply(addLink.getReturnedValue())).build();
    }

    @GET
    @Path("{id}")
    public Response getLink(@PathParam("id") int id)
    {
        ServiceOutcome<AccountLink> getLink = linkService.getLink(id);
        if (!getLink.isValid()) {
            return RestUtil.createErrorResponse(getLink);
        }
        return Response.ok(LINK_TO_BEAN.apply(getLink.getReturnedValue())).build();
    }

    @PUT
    @Path("{id}")
    public Response updateLink(@PathParam("id") int id, AccountLinkBean linkBean)
    {
        // A missing body becomes a null link handed to updateLink, leaving the service to produce
        // the outcome; a present body is copied with the path id.
        ServiceOutcome<AccountLink> updateLink = linkService.updateLink(BEAN_TO_LINK.apply(linkBean != null ? new AccountLinkBean(linkBean, id) : null));
        if (!updateLink.isValid()) {
            return RestUtil.createErrorResponse(updateLink);
        }
        return Response.ok(LINK_TO_BEAN.apply(updateLink.getReturnedValue())).build();
    }

    @DELETE
    @Path("{id}")
    public Response deleteLink(@PathParam("id") int id)
    {
        // The link is loaded first only to find its accountId, because deleteLink needs the owning
        // Account; any of the three steps can end the request with an error.
        ServiceOutcome<AccountLink> getLinkById = linkService.getLink(id);
        if (!getLinkById.isValid()) {
            return RestUtil.createErrorResponse(getLinkById);
        }
        ServiceOutcome<Account> account = accountService.getAccountById(getLinkById.getReturnedValue().getAccountId());
        if (!account.isValid()) {
            return RestUtil.createErrorResponse(account);
        }
        ServiceOutcome<Boolean> deleteLink = linkService.deleteLink(id, account.getReturnedValue());
        if (!deleteLink.isValid()) {
            return RestUtil.createErrorResponse(deleteLink);
        }
        // The body is the Boolean the service returned, not a link bean.
        return Response.ok(deleteLink.getReturnedValue()).build();
    }

    @GET
    @Path("/project/{projectId}")
    public Response getLinksToProject(@PathParam("projectId") long projectId)
    {
        // projectId is used as the scope value together with PROJECT scope type.
        ServiceOutcome<Collection<AccountLink>> links = linkService.getLinksToScope(projectId, AccountLink.ScopeType.PROJECT);
        if (!links.isValid()) {
            return RestUtil.createErrorResponse(links);
        }
        // The result is a lazy Guava view, so LINK_TO_BEAN runs for each link when the response is
        // serialized.
        return Response.ok(Collections2.transform(links.getReturnedValue(), LINK_TO_BEAN)).build();
    }

    @GET
    @Path("/project/{projectId}/default")
    public Response getDefaultLinkToProject(@PathParam("projectId") long projectId)
    {
        // Returns a single bean for the link the service marks as the project's default.
        ServiceOutcome<AccountLink> defaultLink = linkService.getDefaultLinkToScope(projectId, AccountLink.ScopeType.PROJECT);
        if (!defaultLink.isValid()) {
            return RestUtil.createErrorResponse(defaultLink);
        }
        return Response.ok(LINK_TO_BEAN.apply(defaultLink.getReturnedValue())).build();
    }
    
    @GET
    @Path("/picker")
    public Response getAccountLinkPicker()
    {
        // Picker entries are not read from stored links; they are built fresh from the project
        // list.
        Collection<AccountLinkBean> accountLinkBeans = Lists.newArrayList();
        
        // add all projects
        ServiceOutcome<List<TempoProject>> projectResult = projectRepository.getProjects();
        if (!projectResult.isValid()) {
            // If the project list cannot be loaded, no partial picker is returned.
            return RestUtil.createErrorResponse(projectResult);
        }
        List<TempoProject> projects = projectResult.getReturnedValue();
        for (TempoProject project : projects)  {
            // Projects the authenticated user cannot browse are skipped, so the picker never names
            // a project hidden from them.
            if (!tempoPermissionManager.hasUserProjectPermission(
                    ProjectPermissions.BROWSE_PROJECTS.permissionKey(), project, authContext.getAuthenticatedUser())) {
                continue;
            }
            // Each entry has PROJECT scope, the project id as scope and MANUAL link type, with id
            // and accountId left at 0.
            accountLinkBeans.add(new AccountLinkBean(AccountLink.ScopeType.PROJECT, project.getId(), project.getName(), AccountLink.LinkType.MANUAL));
        }
        return Response.ok(accountLinkBeans).build();
    }

    // A null link maps to null; each call reads the current authenticated user, so the same
    // function resolves project visibility per request.
    private Function<AccountLink, AccountLinkBean> LINK_TO_BEAN = new Function<AccountLink, AccountLinkBean>()
    {
        @Override
        public AccountLinkBean apply(AccountLink accountLink)
        {
            if (accountLink == null) {
                return null;
            }
            return new AccountLinkBean(accountLink, projectRepository, tempoPermissionManager, authContext.getAuthenticatedUser());
        }
    };

    // A null bean maps to null; scope type, scope, account id, link type, default flag and id are
    // carried over, while key and name are dropped.
    private Function<AccountLinkBean, AccountLink> BEAN_TO_LINK = new Function<AccountLinkBean, AccountLink>()
    {
        @Override
        public AccountLink apply(AccountLinkBean linkBean)
        {
            if (linkBean == null) {
                return null;
            }
            return new AccountLink.Builder(linkBean.getScopeType(), linkBean.getScope(), linkBean.getAccountId(), linkBean.getLinkType())
                    .defaultAccount(linkBean.isDefaultAccount()).linkId(linkBean.getId()).build();
        }
    };
}
