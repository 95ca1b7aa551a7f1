package com.pridedor.accounts.attributes.api.event;

import com.pridedor.accounts.attributes.api.Customer;

/**
 * This event is sent when a {@link Customer} gets updated
 *
 */
public class CustomerUpdatedEvent extends CustomerEvent {
    /**
     * Passes the customer through unchanged; null is not rejected here or in AttributeEvent.
     */
    public CustomerUpdatedEvent(final Customer customer) {
        super(customer);
    }
}
