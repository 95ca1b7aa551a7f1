package com.pridedor.platform.api.event;

/**
 * Marker for the events the plug-in publishes through {@link EventPublisher}.
 */
public interface Event {
}
