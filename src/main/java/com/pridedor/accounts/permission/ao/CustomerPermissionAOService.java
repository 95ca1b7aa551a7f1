/*
 * Contract for reading and replacing per-customer permission grants, where each grant ties a
 * permission key and a customer ID to a member key of a given type.
 */
package com.pridedor.accounts.permission.ao;

import com.pridedor.accounts.permission.api.CustomerPermission;

import java.util.Collection;

public interface CustomerPermissionAOService {
    Collection<String> getGroupsForCustomerPermission(String permissionKey, int customerId);

    Collection<String> getUserKeysForCustomerPermission(String permissionKey, int customerId);

    boolean userHasPermissionForCustomer(String permissionKey, int customerId, String userKey);

    Collection<Integer> getCustomerPermissionsForMember(String permissionKey, String memberKey, CustomerPermission.Type type);

    /**
     * The shown implementation replaces the stored keys of this type rather than adding to them.
     */
    void updateMemberKeysForCustomerPermission(String permissionKey, CustomerPermission.Type type, Collection<String> memberKeys, int customerId);
}
