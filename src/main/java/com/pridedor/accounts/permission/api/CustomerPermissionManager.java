package com.pridedor.accounts.permission.api;

import com.pridedor.accounts.attributes.api.Customer;
import com.pridedor.platform.api.user.TempoUser;

/**
 * Permission checks for a {@link TempoUser}, directly or through a {@link TempoGroup}, for a particular {@link Customer}.
 * 
 *
 */
public interface CustomerPermissionManager {

    /***
     * Checks whether a {@link TempoUser}, or a {@link TempoGroup} the user belongs to, has a permission for a particular {@link Customer}
     * 
     * @param permissionKey the permission key
     * @param user The user being checked
     * @param customer the customer context
     * @return true if the user holds the requested permission for the customer
     */
    boolean hasUserCustomerPermission(String permissionKey, TempoUser user, Customer customer);
    
    
    /**
     * This is a customer permission key, checked through hasUserCustomerPermission, and not a
     * global permission.
     */
    public final static String BROWSE_REVENUE = "tempo.books.customer.browse.budget";
}
