/*
 * Event carrying an updated customer; it adds no state beyond what CustomerEvent holds.
 */
package com.pridedor.customer.api.event;

import com.pridedor.customer.api.CustomerDto;

public class CustomerUpdatedEvent extends CustomerEvent {
    public CustomerUpdatedEvent(final CustomerDto customer)
    {
        super(customer);
    }
}
