/*
 * Stores customers through the generic attribute store and answers whether any account references
 * a given customer. The base class uses the entity class and builder supplied here to convert
 * between stored rows and Customer values. Comparing key and name decides whether an update
 * changes anything. The usage check counts AccountEntity rows by customer id.
 */
package com.pridedor.accounts.attributes.ao.service;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.pridedor.accounts.account.ao.AccountEntity;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.attributes.ao.entity.CustomerEntity;
import com.pridedor.accounts.attributes.api.Customer;
import com.pridedor.platform.api.cache.ObjectCacheFactory;
import com.pridedor.platform.api.user.UserRepository;

import net.java.ao.Query;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CustomerAOService extends AttributeAOServiceImpl<CustomerEntity, Customer> {

    @Autowired
    public CustomerAOService(ActiveObjects ao, UserRepository userRepository, ObjectCacheFactory objectCacheFactory) {
        super(ao, userRepository, objectCacheFactory);
    }

    /**
     * Customer has no fields beyond the common id, key and name, so nothing extra is written to
     * the entity here.
     */
    @Override
    protected void addExtraFields(CustomerEntity entity, Customer attribute) {

    }

    @Override
    public Class<CustomerEntity> getEntityClass() {
        return CustomerEntity.class;
    }

    @Override
    public Customer.Builder getBuilder() {
        return new Customer.Builder();
    }

    @Override
    public boolean isUsedByAnyAccount(int id, boolean excludeArchivedAccounts) {
        // The result is true when the count is above zero. With excludeArchivedAccounts set,
        // accounts in ARCHIVED status are not counted, so a customer referenced only by archived
        // accounts gives a count of 0 and false.
        return (excludeArchivedAccounts ?
                ao.count(AccountEntity.class, Query.select()
                .where(AccountEntity.ACCOUNT.CUSTOMER_ID + "  = ? AND " + AccountEntity.ACCOUNT.STATUS + " <> ?", id, Account.Status.ARCHIVED)) :
                ao.count(AccountEntity.class, Query.select()
                .where(AccountEntity.ACCOUNT.CUSTOMER_ID + "  = ?", id))) > 0;
    }

    @Override
    protected boolean haveChanged(Customer newValue, CustomerEntity oldValue) {
        // The id is not compared, so a value that differs only in id counts as unchanged.
        return !new EqualsBuilder()
                .append(newValue.getKey(), oldValue.getKey())
                .append(newValue.getName(), oldValue.getName())
                .isEquals();
    }
}
