/*
 * Exposes customer permissions over REST: two reads list a customer's permissions or the caller's
 * own, and the PUT replaces a permission's user and group members and then returns the permission
 * as stored. Each handler calls CustomerPermissionService and turns an invalid ServiceOutcome into
 * an error response via RestUtil; otherwise it wraps the value in a 200 response. Conversion
 * between domain objects, names and beans goes through the Guava Function fields at the bottom.
 * They use the injected repositories and avatar manager, so they are instance fields.
 */
package com.pridedor.accounts.permission.rest;

import com.atlassian.jira.bc.ServiceOutcome;
import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.Sets;
import com.pridedor.accounts.permission.AccountsAvatarManager;
import com.pridedor.accounts.permission.api.CustomerPermission;
import com.pridedor.accounts.permission.impl.CustomerPermissionService;
import com.pridedor.platform.api.service.RestUtil;
import com.pridedor.platform.api.user.GroupRepository;
import com.pridedor.platform.api.user.TempoGroup;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserRepository;

import java.util.Collection;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;

@Path("/permission")
@Produces("application/json")
@Consumes("application/json")
public class CustomerPermissionResource {

    private final CustomerPermissionService permissionService;
    private final UserRepository userRepository;
    private final GroupRepository groupRepository;
    private final AccountsAvatarManager accountsAvatarManager;

    @Autowired
    public CustomerPermissionResource(CustomerPermissionService permissionService, UserRepository userRepository,
            GroupRepository groupRepository, AccountsAvatarManager accountsAvatarManager) {
        this.permissionService = permissionService;
        this.userRepository = userRepository;
        this.groupRepository = groupRepository;
        this.accountsAvatarManager = accountsAvatarManager;
    }

    @GET
    @Path("/customer/{customerId}")
    public Response getAllCustomerPermissions(
            @PathParam("customerId") int customerId) {
        ServiceOutcome<Collection<CustomerPermission>> customerPermissions =
                permissionService.getCustomerPermissions(customerId);
        if (!customerPermissions.isValid()) {
            return RestUtil.createErrorResponse(customerPermissions);
        }
        // transform returns a lazy view, so PERMISSION_TO_BEAN and the avatar lookups inside it
        // run when the response entity is iterated during serialization, not here.
        return Response.ok(Collections2.transform(customerPermissions.getReturnedValue(),
                PERMISSION_TO_BEAN)).build();
    }

    @GET
    @Path("/customer/myPermissions")
    public Response getMyCustomerPermissions() {
        ServiceOutcome<Map<Integer, Collection<String>>> customerPermissions =
                permissionService.getCustomerPermissionsForAuthenticatedUser();
        if (!customerPermissions.isValid()) {
            return RestUtil.createErrorResponse(customerPermissions);
        }
        // The map goes out without any bean conversion.
        return Response.ok(customerPermissions.getReturnedValue()).build();
    }

    @PUT
    @Path("/customer/{customerId}/{permissionKey}")
    public Response updateMembersForPermission(@PathParam("customerId") int customerId,
                                               @PathParam("permissionKey") String permissionKey, CustomerPermissionBean bean) {

        // user keys take precedence over user names when both are given
        Collection<TempoUser> userSet = null;
        // Names that resolve to null are dropped by notNull, and the HashSet copy forces the lazy
        // transform and collapses duplicates; e.g. names [a, a, x] where x resolves to null give a
        // set holding just the user for a.
        if (bean.getUserNames() != null) {
            userSet = Sets.newHashSet(Collections2.filter(Collections2.transform(bean.getUserNames(), USERNAME_TO_TEMPO_USER), Predicates.notNull()));
        }
        if (bean.getUserKeys() != null) {
            // When keys are present this overwrites the set built from names, so those names are
            // resolved and then discarded.
            userSet = Sets.newHashSet(Collections2.filter(Collections2.transform(bean.getUserKeys(), USERKEY_TO_TEMPO_USER), Predicates.notNull()));
        }
        // An empty list still reaches the service as an empty set, while an omitted field skips
        // the user update entirely.
        if (userSet != null) {
            ServiceOutcome userOutcome = permissionService.updateCustomerPermissionForUsers(permissionKey,
                    userSet, customerId);
            // Returning here means the group update is never attempted.
            if (!userOutcome.isValid()) {
                return RestUtil.createErrorResponse(userOutcome);
            }
        }

        // Group membership is sent only when groups is present, and only after any user update has
        // already gone to the service.
        if (bean.getGroups() != null) {
            Collection<TempoGroup> groupSet = Sets.newHashSet(Collections2.transform(bean.getGroups(), GROUPNAME_TO_GROUP));
            ServiceOutcome groupOutcome = permissionService.updateCustomerPermissionForGroups(permissionKey, groupSet,
                    customerId);
            if (!groupOutcome.isValid()) {
                return RestUtil.createErrorResponse(groupOutcome);
            }
        }

        // The permission is read back after both updates, so the response shows the service's
        // stored membership rather than echoing the request body.
        ServiceOutcome<CustomerPermission> customerPermission = permissionService.getCustomerPermission(permissionKey, customerId);
        if (!customerPermission.isValid()) {
            return RestUtil.createErrorResponse(customerPermission);
        }
        return Response.ok(PERMISSION_TO_BEAN.apply(customerPermission.getReturnedValue())).build();

    }

    /**
     * Fills users and groups as lazy views, so USER_TO_BEAN and GROUP_TO_GROUPNAME run on
     * serialization; referring to fields declared further down works because they are only read
     * when apply runs.
     */
    private final Function<CustomerPermission, CustomerPermissionBean> PERMISSION_TO_BEAN = new Function<CustomerPermission, CustomerPermissionBean>() {
        @Override
        public CustomerPermissionBean apply(@Nonnull CustomerPermission customerPermission) {
            CustomerPermissionBean bean = new CustomerPermissionBean(customerPermission);
            bean.setUsers(
                    Collections2.transform(customerPermission.getUsers(), USER_TO_BEAN));
            bean.setGroups(Collections2.transform(customerPermission.getGroups(), GROUP_TO_GROUPNAME));
            return bean;
        }
    };


    private final Function<TempoUser, UserBean> USER_TO_BEAN = new Function<TempoUser, UserBean>() {
        @Override
        public UserBean apply(@Nonnull TempoUser user) {
            // Each user's avatar map is fetched from AccountsAvatarManager at conversion time.
            return new UserBean(user, accountsAvatarManager.getAvatarMap(user));
        }
    };

    private final Function<TempoGroup, String> GROUP_TO_GROUPNAME = new Function<TempoGroup, String>() {
        @Override
        public String apply(@Nonnull TempoGroup group) {
            // A null group yields an empty name instead of null.
            return group != null ? group.getName() : "";
        }
    };

    private final Function<String, TempoGroup> GROUPNAME_TO_GROUP = new Function<String, TempoGroup>() {
        @Override
        public TempoGroup apply(@Nonnull String name) {
            return groupRepository.getGroupEvenWhenUnknown(name);
        }
    };

    /**
     * A null result from either user lookup is dropped by the notNull filter in
     * updateMembersForPermission.
     */
    private final Function<String, TempoUser> USERNAME_TO_TEMPO_USER = new Function<String, TempoUser>() {
        @Override
        public TempoUser apply(@Nullable String name) {
            return userRepository.getUserByNameEvenWhenUnknown(name);
        }
    };

    private final Function<String, TempoUser> USERKEY_TO_TEMPO_USER = new Function<String, TempoUser>() {
        @Override
        public TempoUser apply(@Nullable String key) {
            return userRepository.getUserByKeyEvenWhenUnknown(key);
        }
    };

}
