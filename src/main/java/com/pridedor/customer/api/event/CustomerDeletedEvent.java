/*
 * Event carrying a deleted customer; it adds no state beyond what CustomerEvent holds.
 */
package com.pridedor.customer.api.event;

import com.pridedor.customer.api.CustomerDto;

public class CustomerDeletedEvent extends CustomerEvent {
    public CustomerDeletedEvent(final CustomerDto customer)
    {
        super(customer);
    }
}
