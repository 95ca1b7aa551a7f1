/*
 * Reads and edits which users and groups hold each account module permission for a customer,
 * returning ServiceOutcome values whose errors carry translated messages. The set of permissions
 * always comes from AccountModulePermissionProvider, and grants are read and written through
 * CustomerPermissionAOService as member keys (user keys or group names) tagged with a Type.
 * Listing and both updates require the authenticated user to hold the accounts administrator
 * permission and the customer to exist. The update methods resolve the key through
 * getCustomerPermission, which runs those checks again. getCustomerPermissionsForAuthenticatedUser
 * has no administrator check and reports only the caller's own grants.
 */
package com.pridedor.accounts.permission.impl;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.opensymphony.util.TextUtils;
import com.pridedor.accounts.attributes.ao.service.CustomerAOService;
import com.pridedor.accounts.permission.ao.CustomerPermissionAOService;
import com.pridedor.accounts.permission.api.AccountModulePermissionProvider;
import com.pridedor.accounts.permission.api.AccountsAccessManager;
import com.pridedor.accounts.permission.api.CustomerPermission;
import com.pridedor.core.permission.api.TempoPermissionManager;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.security.ModulePermission;
import com.pridedor.platform.api.user.GroupRepository;
import com.pridedor.platform.api.user.TempoGroup;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserAuthenticationContext;
import com.pridedor.platform.api.user.UserRepository;

import java.util.Collection;
import java.util.Map;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CustomerPermissionService {

    // Dependencies
    private final AccountModulePermissionProvider accountModulePermissionProvider;
    /**
     * Store of grants, queried by permission key, customer id and member key or type.
     */
    private final CustomerPermissionAOService permissionAOService;
    private final UserRepository userRepository;
    private final GroupRepository groupRepository;
    private final UserAuthenticationContext authenticationContext;
    private final TempoPermissionManager tempoPermissionManager;
    private final CustomerAOService customerAOService;
    /**
     * Produces the message texts placed in every ErrorCollection built here.
     */
    private final I18nResources i18nResources;

    // Constructor
    @Autowired
    public CustomerPermissionService(AccountModulePermissionProvider accountModulePermissionProvider, CustomerPermissionAOService permissionAOService,
            UserRepository userRepository, GroupRepository groupRepository, UserAuthenticationContext authenticationContext,
            TempoPermissionManager tempoPermissionManager, CustomerAOService customerAOService, I18nResources i18nResources) {
        this.accountModulePermissionProvider = accountModulePermissionProvider;
        this.permissionAOService = permissionAOService;
        this.userRepository = userRepository;
        this.groupRepository = groupRepository;
        this.authenticationContext = authenticationContext;
        this.tempoPermissionManager = tempoPermissionManager;
        this.customerAOService = customerAOService;
        this.i18nResources = i18nResources;
    }

    /**
     * @return the permission keys held by the authenticated user, per customer id
     */
    public ServiceOutcome<Map<Integer, Collection<String>>> getCustomerPermissionsForAuthenticatedUser() {
        // Requires a logged-in user: its key is read below with no null check.
        TempoUser authenticatedUser = authenticationContext.getAuthenticatedUser();
        // Collect the names of the user's groups together with the user's own key, so both group and individual permissions are found.
        Collection<String> memberKeys = Sets.newHashSet();
        // Because the keys share one set, a group whose name equals the user's key appears only
        // once and is looked up as the user (see the type choice below).
        memberKeys.addAll(groupRepository.getGroupNamesForUser(authenticatedUser));
        memberKeys.add(authenticatedUser.getKey());

        Map<Integer, Collection<String>> customerPermissions = Maps.newHashMap();

        for (ModulePermission modulePermission : accountModulePermissionProvider.getAccountPermissions()) {
            for (String memberKey : memberKeys) {
                // A key equal to the user's own key is looked up as a USER grant; every other key
                // is looked up as a GROUP grant.
                CustomerPermission.Type memberType = authenticatedUser.getKey().equals(memberKey) ? CustomerPermission.Type.USER
                        : CustomerPermission.Type.GROUP;

                // Yields the ids of the customers on which this member holds this permission.
                Collection<Integer> permissionsForMember = permissionAOService.getCustomerPermissionsForMember(modulePermission.getKey(), memberKey,
                        memberType);
                for (Integer customerId : permissionsForMember) {
                    // Only customers with at least one grant get an entry, and set values keep
                    // each key once; a user holding "browse" on customer 7 both directly and
                    // through a group ends up with {7: [browse]}.
                    Collection<String> permissionKeys = customerPermissions.computeIfAbsent(customerId, k -> Sets.newHashSet());
                    permissionKeys.add(modulePermission.getKey());
                }
            }

        }
        // Always succeeds, possibly with an empty map.
        return ServiceOutcomeImpl.ok(customerPermissions);
    }

    /***
     * @param key the {@link CustomerPermission} permission key
     * @param customerId the customer ID
     * @return The {@link CustomerPermission} for the provided permissionKey
     */
    public ServiceOutcome<CustomerPermission> getCustomerPermission(String key, int customerId) {

        ErrorCollection errors = new SimpleErrorCollection();

        // A blank key fails validation before the administrator and customer checks run.
        if (StringUtils.isBlank(key)) {
            errors.addError("key", text("tempo-accounts.permission.key.blank"), ErrorCollection.Reason.VALIDATION_FAILED);
            return ServiceOutcomeImpl.from(errors, null);
        }

        // Building the full list also applies the administrator and customer-existence checks;
        // their errors are passed on unchanged.
        ServiceOutcome<Collection<CustomerPermission>> customerPermissions = getCustomerPermissions(customerId);

        if (!customerPermissions.isValid()) {
            return ServiceOutcomeImpl.from(customerPermissions.getErrorCollection(), null);
        }

        for (CustomerPermission customerPermission : customerPermissions.getReturnedValue()) {
            // Matching ignores case, so "BROWSE" finds "browse", and the returned object carries
            // the provider's spelling of the key.
            if (key.equalsIgnoreCase(customerPermission.getKey())) {
                return ServiceOutcomeImpl.ok(customerPermission);
            }
        }

        // The caller's key is HTML-encoded before it goes into the message.
        errors.addError("permission", text("tempo-accounts.permission.not.found", TextUtils.htmlEncode(key)), ErrorCollection.Reason.NOT_FOUND);
        return ServiceOutcomeImpl.from(errors, null);

    }

    /***
     * @param customerId the customer Id
     * @return a collection of {@link CustomerPermission}
     */
    public ServiceOutcome<Collection<CustomerPermission>> getCustomerPermissions(int customerId) {

        // Users without the accounts administrator permission get a FORBIDDEN error before any
        // data is read.
        ErrorCollection errorCollection = validateUserPermission();
        if (errorCollection.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errorCollection, null);
        }

        // An unknown customer id gives NOT_FOUND, with the id as the message argument.
        if (!customerAOService.doesAttributeExist(customerId)) {
            errorCollection.addError("customer", text("tempo-accounts.permission.customer.not.found", customerId), ErrorCollection.Reason.NOT_FOUND);
            return ServiceOutcomeImpl.from(errorCollection, null);
        }

        Collection<CustomerPermission> permissions = Lists.newArrayList();

        // One entry per provided permission, in provider order, including permissions no one
        // holds, which then have empty groups and users.
        for (ModulePermission modulePermission : accountModulePermissionProvider.getAccountPermissions()) {
            // Collections2 views are lazy, so each stored name is looked up when the HashSet
            // copies it; names that resolve to null are dropped by the filter and repeats collapse
            // in the set.
            Collection<TempoGroup> groups = Sets.newHashSet(Collections2.filter(
                    Collections2.transform(permissionAOService.getGroupsForCustomerPermission(modulePermission.getKey(), customerId), GROUPNAME_TO_GROUP),
                    Predicates.notNull()));
            Collection<TempoUser> users = Sets.newHashSet(Collections2.filter(
                    Collections2.transform(permissionAOService.getUserKeysForCustomerPermission(modulePermission.getKey(), customerId), USERKEY_TO_USER),
                    Predicates.notNull()));

            // Key, name, description and weight come from the module permission; only the id and
            // members are per customer.
            permissions.add(new CustomerPermission.Builder(customerId, modulePermission, groups, users).build());
        }

        return ServiceOutcomeImpl.ok(permissions);
    }

    /***
     * Update the groups for a permission and a customer
     * 
     * @param key the permission key
     * @param newGroups the new groups
     * @param customerId the customer id
     * @return true if the operation was successful
     */
    public ServiceOutcome<Boolean> updateCustomerPermissionForGroups(String key, Collection<TempoGroup> newGroups, int customerId) {

        // Same administrator gate as the read methods, checked before anything else.
        ErrorCollection errorCollection = validateUserPermission();

        if (errorCollection.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errorCollection, null);
        }

        if (!customerAOService.doesAttributeExist(customerId)) {
            errorCollection.addError("customer", text("tempo-accounts.permission.customer.not.found", customerId), ErrorCollection.Reason.NOT_FOUND);
            return ServiceOutcomeImpl.from(errorCollection, null);
        }

        Collection<String> groupNames = Lists.newArrayList();

        // A null collection is rejected, while an empty one passes validation and is written as an
        // empty list of names.
        if (newGroups == null) {
            errorCollection.addError("groups", text("tempo-accounts.permission.groups.null"), ErrorCollection.Reason.VALIDATION_FAILED);
            return ServiceOutcomeImpl.from(errorCollection, null);
        }

        // The first unknown group name ends the request; since the store is only written after
        // this loop and the permission lookup, a rejected request writes nothing.
        for (TempoGroup group : newGroups) {
            if (!groupRepository.groupExists(group.getName())) {
                errorCollection.addError("groups", text("tempo-accounts.permission.group.not.found", group.getName()), ErrorCollection.Reason.VALIDATION_FAILED);
                return ServiceOutcomeImpl.from(errorCollection, null);
            }
            groupNames.add(group.getName());
        }

        // Only a provided permission is written, under its own key.
        ServiceOutcome<CustomerPermission> permission = getCustomerPermission(key, customerId);
        if (!permission.isValid()) {
            return ServiceOutcomeImpl.from(permission.getErrorCollection(), null);
        }
        // Writes under the key as spelled by the provider, not as the caller typed it, so case
        // differences in the request do not create separate grants.
        permissionAOService.updateMemberKeysForCustomerPermission(permission.getReturnedValue().getKey(), CustomerPermission.Type.GROUP, groupNames, customerId);
        return ServiceOutcomeImpl.ok(true);
    }

    /**
     * Update the users for a permission and a customer
     * 
     * @param key the permission key
     * @param newUsers the new users
     * @param customerId the customer id
     * @return true if the operation was successful
     */
    public ServiceOutcome<Boolean> updateCustomerPermissionForUsers(String key, Collection<TempoUser> newUsers, int customerId) {

        // Same administrator gate as the group update.
        ErrorCollection errorCollection = validateUserPermission();
        if (errorCollection.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errorCollection, null);
        }

        if (!customerAOService.doesAttributeExist(customerId)) {
            errorCollection.addError("customer", text("tempo-accounts.permission.customer.not.found", customerId), ErrorCollection.Reason.NOT_FOUND);
            return ServiceOutcomeImpl.from(errorCollection, null);
        }

        Collection<String> userKeys = Lists.newArrayList();

        // A null collection is rejected; an empty one passes and is written as an empty list of
        // keys.
        if (newUsers == null) {
            errorCollection.addError("users", text("tempo-accounts.permission.users.null"), ErrorCollection.Reason.VALIDATION_FAILED);
            return ServiceOutcomeImpl.from(errorCollection, null);
        }

        for (TempoUser user : newUsers) {
            // A null or inactive user rejects the whole request with one message that names no
            // user, before anything is stored.
            if ((user == null) || !user.isActive()) {
                errorCollection.addError("users", text("tempo-accounts.permission.user.not.found"), ErrorCollection.Reason.VALIDATION_FAILED);
                return ServiceOutcomeImpl.from(errorCollection, null);
            }
            userKeys.add(user.getKey());
        }
        // Only a provided permission is written, under its own key.
        ServiceOutcome<CustomerPermission> permission = getCustomerPermission(key, customerId);
        if (!permission.isValid()) {
            return ServiceOutcomeImpl.from(permission.getErrorCollection(), null);
        }
        // Same write as for groups, but tagged USER and holding user keys.
        permissionAOService.updateMemberKeysForCustomerPermission(permission.getReturnedValue().getKey(), CustomerPermission.Type.USER, userKeys, customerId);
        return ServiceOutcomeImpl.ok(true);
    }

    /**
     * Returns an empty error collection when the user is an administrator, so callers test
     * hasAnyErrors and may add more errors to the same collection.
     */
    private ErrorCollection validateUserPermission() {
        ErrorCollection errorCollection = new SimpleErrorCollection();
        if (!tempoPermissionManager.hasUserGlobalPermission(AccountsAccessManager.TEMPO_ACCOUNTS_ADMINISTRATOR_PERMISSION,
                authenticationContext.getAuthenticatedUser())) {
            errorCollection.addError("user", text("tempo-accounts.error.permission.noAccountAdmin"), ErrorCollection.Reason.FORBIDDEN);
        }
        return errorCollection;
    }

    /**
     * Arguments are passed straight through as message parameters, such as the customer id in the
     * not-found text.
     */
    private String text(String key, Object... args) {
        return i18nResources.getText(key, args);
    }

    // Lookups from stored group names and user keys
    private final Function<String, TempoGroup> GROUPNAME_TO_GROUP = new Function<String, TempoGroup>() {
        @Override
        public TempoGroup apply(@Nullable String name) {
            // The anonymous class reads groupRepository only when apply runs, after the
            // constructor has set it, so the field's declaration order does not matter; a null
            // result is dropped by the caller's filter.
            return groupRepository.getGroup(name);
        }
    };

    private final Function<String, TempoUser> USERKEY_TO_USER = new Function<String, TempoUser>() {
        @Override
        public TempoUser apply(@Nullable String key) {
            // Resolves stored user keys for getCustomerPermissions; any null it returns is removed
            // by the notNull filter there.
            return userRepository.getUserByKey(key);
        }
    };

}
