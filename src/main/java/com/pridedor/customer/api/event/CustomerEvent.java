/*
 * Base for events that carry one customer. Because equals tests only instanceof CustomerEvent,
 * events of two different subclasses that wrap equal customers compare equal.
 */
package com.pridedor.customer.api.event;

import com.pridedor.customer.api.CustomerDto;
import com.pridedor.platform.api.event.Event;

import java.util.Objects;

/**
 * Shared base for customer events; equality and hash depend only on the wrapped customer.
 */
public abstract class CustomerEvent implements Event {

    private final CustomerDto customer;

    public CustomerEvent(final CustomerDto customer) {
        this.customer = customer;
    }

    public CustomerDto getCustomer() {
        return this.customer;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof CustomerEvent)) {
            return false;
        }

        final CustomerEvent customerEvent = (CustomerEvent) obj;

        return Objects.equals(this.getCustomer(), customerEvent.getCustomer());
    }

    @Override
    public int hashCode() {
        // A null customer hashes to 0, which matches equals treating two null customers as equal.
        return Objects.hashCode(this.getCustomer());
    }

    @Override
    public String toString() {
        // The simple class name is followed directly by the customer's text with no separator; a
        // null customer appends "null".
        return this.getClass().getSimpleName() + customer;
    }
}
