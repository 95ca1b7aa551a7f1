package com.pridedor.platform.jira.event;

import com.pridedor.platform.api.event.Event;
import com.pridedor.platform.api.event.EventPublisher;

/**
 * Sends the plug-in's events through the host's event publisher, so plug-in and host events reach
 * the same listeners.
 */
public class JiraEventPublisher implements EventPublisher {

    private final com.atlassian.event.api.EventPublisher hostEventPublisher;

    public JiraEventPublisher(com.atlassian.event.api.EventPublisher hostEventPublisher) {
        this.hostEventPublisher = hostEventPublisher;
    }

    @Override
    public void publish(Event event) {
        // Events pass to the host publisher unchanged, so delivery and listener order are the
        // host's.
        hostEventPublisher.publish(event);
    }

    @Override
    public void register(Object listener) {
        // Listeners are registered with the host publisher, so they also receive host events of
        // the types they handle.
        hostEventPublisher.register(listener);
    }

    @Override
    public void unregister(Object listener) {
        hostEventPublisher.unregister(listener);
    }
}
