package com.pridedor.platform.api.event;

/**
 * Publishes events to the listeners registered with it.
 */
public interface EventPublisher {

    void publish(Event event);

    /**
     * A listener receives events only while registered.
     */
    void register(Object listener);

    void unregister(Object listener);
}
