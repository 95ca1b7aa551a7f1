/*
 * Event carrying a created customer; it adds no state beyond what CustomerEvent holds.
 */
package com.pridedor.customer.api.event;

import com.pridedor.customer.api.CustomerDto;

public class CustomerCreatedEvent extends CustomerEvent {
    public CustomerCreatedEvent(final CustomerDto customer)
    {
        super(customer);
    }
}
