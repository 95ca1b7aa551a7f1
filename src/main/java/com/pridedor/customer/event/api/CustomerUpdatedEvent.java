package com.pridedor.customer.event.api;

import com.pridedor.customer.api.CustomerDto;

/**
 * Event that is created when an Customer is updated.
 *
 * @see CustomerCreatedEvent
 * @see CustomerDeletedEvent
 * @see CustomerDto
 */
public class CustomerUpdatedEvent extends CustomerEvent {
    /**
     * The customer is passed unchanged to CustomerEvent, which decides how it is stored and
     * compared.
     */
    public CustomerUpdatedEvent(final CustomerDto customer) {
        super(customer);
    }
}
