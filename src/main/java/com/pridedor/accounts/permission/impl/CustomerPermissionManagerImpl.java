/*
 * Answers whether a user holds a customer permission: a direct grant to the user's key in
 * CustomerPermissionAOService wins first, otherwise membership in any group granted that
 * permission for the customer.
 */
package com.pridedor.accounts.permission.impl;

import com.pridedor.accounts.attributes.api.Customer;
import com.pridedor.accounts.permission.ao.CustomerPermissionAOService;
import com.pridedor.accounts.permission.api.CustomerPermissionManager;
import com.pridedor.platform.api.user.GroupRepository;
import com.pridedor.platform.api.user.TempoUser;

import org.apache.commons.lang3.StringUtils;

public class CustomerPermissionManagerImpl implements CustomerPermissionManager {

    private final CustomerPermissionAOService permissionAOService;
    private final GroupRepository groupRepository;

    public CustomerPermissionManagerImpl(CustomerPermissionAOService permissionAOService, GroupRepository groupRepository) {
        this.permissionAOService = permissionAOService;
        this.groupRepository = groupRepository;
    }

    @Override
    public boolean hasUserCustomerPermission(String permissionKey, TempoUser user, Customer customer) {
        // A blank key or a missing user or customer means no permission, not an error.
        if (customer == null || user == null || StringUtils.isBlank(permissionKey)) {
            return false;
        }
        if (permissionAOService.userHasPermissionForCustomer(permissionKey, customer.getId(), user.getKey())) {
            return true;
        } else {
            // Groups are tested one at a time and the first match ends the loop; a permission
            // granted to no group yields false.
            for (String groupName : permissionAOService.getGroupsForCustomerPermission(permissionKey, customer.getId())) {
                if (groupRepository.isUserInGroup(user, groupName)) {
                    return true;
                }
            }
            return false;
        }
    }
}
