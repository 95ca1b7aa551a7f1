package com.pridedor.accounts.attributes.api.event;

import com.pridedor.accounts.attributes.api.Customer;

/**
 * This event is sent when a {@link com.pridedor.accounts.attributes.api.Customer} gets created
 *
 */
public class CustomerCreatedEvent extends CustomerEvent {
    /**
     * Passes the customer up to AttributeEvent; getCustomer returns this same reference, null
     * included.
     */
    public CustomerCreatedEvent(final Customer customer) {
        super(customer);
    }
}
