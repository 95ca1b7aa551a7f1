/* Part of the host stand-in (stubs/): the host's event bus. Not the real host API. */
package com.atlassian.event.api;

public interface EventPublisher
{
    void publish(Object event);

    void register(Object listener);

    void unregister(Object listener);
}
