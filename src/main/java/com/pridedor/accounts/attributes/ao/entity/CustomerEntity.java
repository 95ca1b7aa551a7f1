package com.pridedor.accounts.attributes.ao.entity;

import com.pridedor.accounts.account.ao.AccountEntity;

import net.java.ao.OneToMany;
import net.java.ao.Preload;
import net.java.ao.schema.Table;

/**
 * Represents a customer (a company) in the database.
 */
@Table("CUSTOMER_V1")
@Preload
public interface CustomerEntity extends AttributeEntity {

    /**
     * The reverse name must match the getter on AccountEntity that points back to the customer.
     */
    @OneToMany(reverse = "getCustomer")
    public AccountEntity[] getAccounts();

}
