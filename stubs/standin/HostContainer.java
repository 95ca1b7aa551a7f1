/* Part of the host stand-in (stubs/): holds the host's and the plug-in's Spring contexts, set by the launcher. Not the real host API. */
package standin;

import java.util.Objects;

import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.NoUniqueBeanDefinitionException;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.context.ApplicationContext;

public final class HostContainer
{
    private static volatile ApplicationContext hostContext;
    private static volatile ApplicationContext pluginContext;

    private HostContainer()
    {
    }

    public static void setHostContext(ApplicationContext context)
    {
        hostContext = context;
    }

    /** A new plug-in context: the web fragments made by the former one are dropped. */
    public static void setPluginContext(ApplicationContext context)
    {
        pluginContext = context;
        WebFragments.reset();
    }

    /** The host bean of that type, else the plug-in bean of that type, else null. */
    public static <T> T getComponent(Class<T> type)
    {
        T bean = find(hostContext, type);
        return bean != null ? bean : find(pluginContext, type);
    }

    /** A new instance of the plug-in class, its constructor autowired from the plug-in's context. */
    @SuppressWarnings("unchecked")
    public static <T> T createPluginObject(Class<T> type)
    {
        ApplicationContext context = Objects.requireNonNull(pluginContext, "plug-in context not set");
        return (T) context.getAutowireCapableBeanFactory().createBean(type, AutowireCapableBeanFactory.AUTOWIRE_CONSTRUCTOR, false);
    }

    private static <T> T find(ApplicationContext context, Class<T> type)
    {
        if (context == null)
        {
            return null;
        }
        try
        {
            return context.getBean(type);
        }
        catch (NoUniqueBeanDefinitionException e)
        {
            throw e;
        }
        catch (NoSuchBeanDefinitionException e)
        {
            return null;
        }
    }
}
