/*
 * Stores customer permission grants through Active Objects, where each CUSTOMER_PERMISSION row
 * gives one member key of a given Type, such as USER or GROUP, a permission key on one customer.
 * Reads stream matching rows into hash sets, so results carry no duplicates and no order, and a
 * query with no matches gives an empty set. Writes replace all members of one type for one
 * customer and permission by first deleting the matching rows and then inserting one row per key.
 */
package com.pridedor.accounts.permission.ao;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.google.common.collect.Sets;
import com.pridedor.accounts.permission.api.CustomerPermission;

import java.util.Collection;

import net.java.ao.DBParam;
import net.java.ao.EntityStreamCallback;
import net.java.ao.Query;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CustomerPermissionAOServiceImpl implements CustomerPermissionAOService {
    private final ActiveObjects ao;

    @Autowired
    public CustomerPermissionAOServiceImpl(ActiveObjects ao) {
        this.ao = ao;
    }

    @Override
    public Collection<String> getGroupsForCustomerPermission(String permissionKey, int customerId) {
        // Group names come back from the member key column of GROUP rows.
        return getMembersWithPermission(permissionKey, customerId, CustomerPermission.Type.GROUP);
    }

    @Override
    public Collection<String> getUserKeysForCustomerPermission(String permissionKey, int customerId) {
        return getMembersWithPermission(permissionKey, customerId, CustomerPermission.Type.USER);
    }

    @Override
    public boolean userHasPermissionForCustomer(String permissionKey, int customerId, String userKey) {
        // Blank keys return false without a database query; customerId gets no such check.
        if (StringUtils.isBlank(permissionKey) || StringUtils.isBlank(userKey)) {
            return false;
        }
        // The set is filled only to test whether it is empty; the only value it can ever hold is
        // this userKey.
        final Collection<String> members = Sets.newHashSet();
        // Only USER rows match, so a grant made to a group the user belongs to does not count
        // here.
        ao.stream(CustomerPermissionEntity.class,
            Query.select(StringUtils.join(CustomerPermissionEntity.CUSTOMER_PERM.values(), ","))
                .where(CustomerPermissionEntity.CUSTOMER_PERM.PERMISSION_KEY + " = ? AND " +
                    CustomerPermissionEntity.CUSTOMER_PERM.CUSTOMER_ID + " = ? AND " +
                    CustomerPermissionEntity.CUSTOMER_PERM.PERMISSION_TYPE + " = ? AND " +
                    CustomerPermissionEntity.CUSTOMER_PERM.MEMBER_KEY + " = ?", permissionKey, customerId, CustomerPermission.Type.USER, userKey),
            new EntityStreamCallback<CustomerPermissionEntity, Integer>() {
                @Override
                public void onRowRead(CustomerPermissionEntity customerPermissionEntity) {
                    members.add(customerPermissionEntity.getMemberKey());
                }
            });
        return !members.isEmpty();
    }

    @Override
    public Collection<Integer> getCustomerPermissionsForMember(String permissionKey, String memberKey, CustomerPermission.Type memberType) {
        final Collection<Integer> customerIds = Sets.newHashSet();

        // Selects every CUSTOMER_PERM column, joined with commas, filtered by member, permission
        // and type, but not by customer.
        Query query = Query.select(StringUtils.join(CustomerPermissionEntity.CUSTOMER_PERM.values(), ",")).
                where(CustomerPermissionEntity.CUSTOMER_PERM.MEMBER_KEY + " = ? AND " +
                        CustomerPermissionEntity.CUSTOMER_PERM.PERMISSION_KEY + " = ? AND " +
                        CustomerPermissionEntity.CUSTOMER_PERM.PERMISSION_TYPE + " = ?", memberKey, permissionKey, memberType);

        // Each row's customer ID is read through its related customer entity, and the set drops
        // repeats, so two rows for customer 7 give a single 7.
        ao.stream(CustomerPermissionEntity.class, query,
                customerPermissionEntity -> customerIds.add(customerPermissionEntity.getCustomer().getID()));

        return customerIds;
    }

    @Override
    public void updateMemberKeysForCustomerPermission(String permissionKey, CustomerPermission.Type type, Collection<String> memberKeys, int customerId) {
        // A null permission key leaves every row untouched, whereas a blank key still goes through
        // the delete and insert.
        if (permissionKey == null) return;
        // Matches every existing grant of this type for the permission on this customer, whatever
        // its member key.
        Query query = Query.select().where(CustomerPermissionEntity.CUSTOMER_PERM.PERMISSION_KEY + " = ? AND " +
                CustomerPermissionEntity.CUSTOMER_PERM.PERMISSION_TYPE + " = ? AND " +
                CustomerPermissionEntity.CUSTOMER_PERM.CUSTOMER_ID + " = ?", permissionKey, type, customerId);

        // Deleting first makes the new list a full replacement; for example, old members {a,b} and
        // new keys {b,c} end as {b,c}.
        for (CustomerPermissionEntity customerPermissionEntity : ao.find(CustomerPermissionEntity.class, query))
            ao.delete(customerPermissionEntity);

        // A null list returns right after the delete, leaving no members of this type, just as an
        // empty list does.
        if (memberKeys == null) return;

        // Null keys are skipped, and a key repeated in the list creates a second identical row.
        for (String memberKey : memberKeys)
            if (memberKey != null)
                ao.create(CustomerPermissionEntity.class,
                        new DBParam(CustomerPermissionEntity.CUSTOMER_PERM.PERMISSION_KEY.name(), permissionKey),
                        new DBParam(CustomerPermissionEntity.CUSTOMER_PERM.PERMISSION_TYPE.name(), type),
                        new DBParam(CustomerPermissionEntity.CUSTOMER_PERM.MEMBER_KEY.name(), memberKey),
                        new DBParam(CustomerPermissionEntity.CUSTOMER_PERM.CUSTOMER_ID.name(), customerId));
    }

    /**
     * Shared by the group and user lookups; returns the member keys of all rows that match
     * permission, customer and type.
     */
    private Collection<String> getMembersWithPermission(String permissionKey, int customerId, CustomerPermission.Type type) {
        final Collection<String> members = Sets.newHashSet();
        ao.stream(CustomerPermissionEntity.class,
            Query.select(StringUtils.join(CustomerPermissionEntity.CUSTOMER_PERM.values(), ","))
                .where(CustomerPermissionEntity.CUSTOMER_PERM.PERMISSION_KEY + " = ? AND " +
                    CustomerPermissionEntity.CUSTOMER_PERM.CUSTOMER_ID + " = ? AND " +
                    CustomerPermissionEntity.CUSTOMER_PERM.PERMISSION_TYPE + " = ?", permissionKey, customerId, type),
            new EntityStreamCallback<CustomerPermissionEntity, Integer>() {
                @Override
                public void onRowRead(CustomerPermissionEntity customerPermissionEntity) {
                    members.add(customerPermissionEntity.getMemberKey());
                }
            });
        return members;
    }
}
