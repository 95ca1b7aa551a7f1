package com.pridedor.customer.event.api;

import com.pridedor.customer.api.CustomerDto;

/**
 * Event that is created when an Customer is created.
 *
 * @see CustomerDeletedEvent
 * @see CustomerUpdatedEvent
 * @see CustomerDto
 */
public class CustomerCreatedEvent extends CustomerEvent {
    /**
     * The customer is passed unchanged to CustomerEvent, which decides how it is stored and
     * compared.
     */
    public CustomerCreatedEvent(final CustomerDto customer) {
        super(customer);
    }
}
