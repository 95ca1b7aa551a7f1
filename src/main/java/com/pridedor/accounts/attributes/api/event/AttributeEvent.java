package com.pridedor.accounts.attributes.api.event;

import com.pridedor.platform.api.event.Event;

/**
 * Base class for events that carry an attribute
 *
 */
public abstract class AttributeEvent<T> implements Event {
    /**
     * Set once in the constructor and never replaced, so every listener sees the same instance for
     * the life of the event.
     */
    private final T attribute;

    public AttributeEvent(final T attribute) {
        this.attribute = attribute;
    }

    public T getAttribute() {
        return attribute;
    }
}
