/*
 * Part of the host stand-in (stubs/): runs each call of a plug-in component's @Transactional
 * interface method in one database transaction of the entity store. Not the real host.
 */
package standin;

import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import com.atlassian.activeobjects.tx.Transactional;

import net.java.ao.EntityManager;
import net.java.ao.Transaction;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.core.BridgeMethodResolver;
import org.springframework.util.ClassUtils;

/**
 * A method is transactional when an interface of the bean marks it, or marks the whole interface,
 * with {@link Transactional}. Beans with such methods are replaced by a class proxy, so they can
 * still be injected by their class as well as by their interfaces. A call made while a transaction
 * is already running on the thread joins that transaction.
 */
public class TransactionalPostProcessor implements BeanPostProcessor
{
    private static final ThreadLocal<Boolean> IN_TRANSACTION = new ThreadLocal<>();

    private final EntityManager entityManager;

    public TransactionalPostProcessor(HostActiveObjects activeObjects)
    {
        this.entityManager = activeObjects.getEntityManager();
    }

    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName)
    {
        Class<?> beanClass = bean.getClass();
        Set<Method> transactional = new HashSet<>();
        for (Class<?> type : interfacesOf(beanClass, new HashSet<>()))
        {
            boolean wholeType = type.isAnnotationPresent(Transactional.class);
            for (Method method : type.getDeclaredMethods())
            {
                if (wholeType || method.isAnnotationPresent(Transactional.class))
                {
                    transactional.add(implementation(method, beanClass));
                }
            }
        }
        if (transactional.isEmpty())
        {
            return bean;
        }

        ProxyFactory factory = new ProxyFactory(bean);
        factory.setProxyTargetClass(true);
        factory.addAdvice((MethodInterceptor) invocation ->
                transactional.contains(implementation(invocation.getMethod(), beanClass))
                        ? inTransaction(invocation)
                        : invocation.proceed());
        return factory.getProxy(beanClass.getClassLoader());
    }

    private static Set<Class<?>> interfacesOf(Class<?> type, Set<Class<?>> found)
    {
        for (Class<?> itf : type.getInterfaces())
        {
            if (found.add(itf))
            {
                interfacesOf(itf, found);
            }
        }
        if (type.getSuperclass() != null)
        {
            interfacesOf(type.getSuperclass(), found);
        }
        return found;
    }

    private static Method implementation(Method method, Class<?> beanClass)
    {
        return BridgeMethodResolver.findBridgedMethod(ClassUtils.getMostSpecificMethod(method, beanClass));
    }

    private Object inTransaction(MethodInvocation invocation) throws Throwable
    {
        if (IN_TRANSACTION.get() != null)
        {
            return invocation.proceed();
        }
        IN_TRANSACTION.set(Boolean.TRUE);
        try
        {
            return new Transaction<Object>(entityManager)
            {
                @Override
                protected Object run()
                {
                    try
                    {
                        return invocation.proceed();
                    }
                    catch (Throwable t)
                    {
                        throw new CallFailed(t);
                    }
                }
            }.execute();
        }
        catch (CallFailed e)
        {
            throw e.getCause();
        }
        catch (SQLException e)
        {
            throw new IllegalStateException("Could not commit the transaction", e);
        }
        finally
        {
            IN_TRANSACTION.remove();
        }
    }

    /** Carries what the call threw out of the transaction, which is rolled back on the way. */
    private static class CallFailed extends RuntimeException
    {
        CallFailed(Throwable cause)
        {
            super(cause);
        }
    }
}
