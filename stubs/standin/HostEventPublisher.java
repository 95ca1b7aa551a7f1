/*
 * Part of the host stand-in (stubs/): the host's event bus; calls, in the publishing thread, every
 * registered listener's @EventListener methods whose one parameter accepts the event. Not the real host.
 */
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;

import org.apache.log4j.Logger;

public class HostEventPublisher implements EventPublisher
{
    private static final Logger log = Logger.getLogger(HostEventPublisher.class);

    private final List<Object> listeners = new CopyOnWriteArrayList<>();

    /** A listener that fails is logged; the other listeners still get the event. */
    @Override
    public void publish(Object event)
    {
        for (Object listener : listeners)
        {
            for (Method method : listener.getClass().getMethods())
            {
                if (method.isAnnotationPresent(EventListener.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event))
                {
                    try
                    {
                        method.invoke(listener, event);
                    }
                    catch (InvocationTargetException e)
                    {
                        log.error("Listener " + method + " failed on " + event, e.getCause());
                    }
                    catch (IllegalAccessException e)
                    {
                        log.error("Listener " + method + " cannot be called", e);
                    }
                }
            }
        }
    }

    @Override
    public void register(Object listener)
    {
        if (!listeners.contains(listener))
        {
            listeners.add(listener);
        }
    }

    @Override
    public void unregister(Object listener)
    {
        listeners.remove(listener);
    }
}
