/*
 * Binds the shared attribute-event base to a Customer payload for the customer created, updated
 * and deleted events.
 */
package com.pridedor.accounts.attributes.api.event;

import com.pridedor.accounts.attributes.api.Customer;

public abstract class CustomerEvent extends AttributeEvent<Customer> {
    public CustomerEvent(final Customer customer) {
        super(customer);
    }

    /**
     * Returns the same value as getAttribute, under a customer-specific name.
     */
    public Customer getCustomer() {
        return getAttribute();
    }
}
