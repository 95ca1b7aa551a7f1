package com.pridedor.customer.event.api;

import com.pridedor.customer.api.CustomerDto;

/**
 * Event that is created when an Customer is deleted.
 *
 * @see CustomerCreatedEvent
 * @see CustomerUpdatedEvent
 * @see CustomerDto
 */
public class CustomerDeletedEvent extends CustomerEvent {
    /**
     * The customer is passed unchanged to CustomerEvent, which decides how it is stored and
     * compared.
     */
    public CustomerDeletedEvent(final CustomerDto customer) {
        super(customer);
    }
}
