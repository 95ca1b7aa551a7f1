package com.pridedor.accounts.attributes.api.event;

import com.pridedor.accounts.attributes.api.Customer;

/**
 * This event is sent when a {@link Customer} gets deleted
 *
 */
public class CustomerDeletedEvent extends CustomerEvent {
    /**
     * Holds the customer as passed in; no check is made that it still exists.
     */
    public CustomerDeletedEvent(final Customer customer) {
        super(customer);
    }
}
