/*
 * Active Objects entity for the CUSTOMER_PERMISSION table, marked for preloading; each row links
 * one customer to a permission key, a member type and a member key, and all four setters are
 * marked not null.
 */
package com.pridedor.accounts.permission.ao;

import com.pridedor.accounts.attributes.ao.entity.CustomerEntity;
import com.pridedor.accounts.permission.api.CustomerPermission;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

@Table("CUSTOMER_PERMISSION")
@Preload
public interface CustomerPermissionEntity extends Entity {

    @NotNull
    void setCustomer(CustomerEntity customer);

    CustomerEntity getCustomer();

    @NotNull
    void setPermissionKey(String permissionKey);

    String getPermissionKey();

    @NotNull
    void setPermissionType(CustomerPermission.Type permissionType);

    CustomerPermission.Type getPermissionType();

    @NotNull
    void setMemberKey(String memberKey);

    String getMemberKey();

    /**
     * Column names used to build the query strings and DBParam names in the service; ID is
     * included, so selects over all values also fetch the primary key.
     */
    enum CUSTOMER_PERM {
        ID, CUSTOMER_ID, PERMISSION_KEY, PERMISSION_TYPE, MEMBER_KEY

    }
}
