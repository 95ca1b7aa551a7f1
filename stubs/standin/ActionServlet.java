/* Part of the host stand-in (stubs/): serves the plug-in's web actions at /secure/<alias>[!<command>].jspa. Not the real host API. */
package standin;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Element;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.web.ExecutingHttpRequest;

import webwork.action.Action;
import webwork.action.ActionContext;
import webwork.multipart.MultiPartRequestWrapper;

/**
 * Actions come from {@code <webwork1><actions><action name="class" alias="Alias"><view name="result">/templates/x.vm</view>}.
 * Per request: a new action made by the plug-in's container, request parameters bound to its public setters,
 * {@code execute()} (no command), {@code doDefault()} ("default") or {@code do<Command>()} run, and the view of
 * the result rendered with Velocity (context: action, i18n, req); the result "none" renders nothing.
 */
public class ActionServlet extends HttpServlet
{
    private static final String PERMISSION_VIOLATION = "permissionviolation";

    private Map<String, ActionMapping> actions;

    private static final class ActionMapping
    {
        final String className;
        final Map<String, String> views = new HashMap<>();

        ActionMapping(String className)
        {
            this.className = className;
        }
    }

    @SuppressWarnings("unchecked")
    private synchronized Map<String, ActionMapping> actions()
    {
        // The action table is read from the plug-in descriptor on the first request and kept for
        // the servlet's lifetime, so descriptor changes after that are not seen here, whereas Jira
        // re-registers a plug-in's actions when the plug-in is reloaded.
        if (actions == null)
        {
            Map<String, ActionMapping> mappings = new HashMap<>();
            for (Element webwork : PluginXml.get().modules("webwork1"))
            {
                for (Element actionsElement : (Iterable<Element>) webwork.elements("actions"))
                {
                    for (Element action : (Iterable<Element>) actionsElement.elements("action"))
                    {
                        ActionMapping mapping = new ActionMapping(action.attributeValue("name"));
                        for (Element view : (Iterable<Element>) action.elements("view"))
                        {
                            mapping.views.put(view.attributeValue("name"), view.getTextTrim());
                        }
                        mappings.put(action.attributeValue("alias"), mapping);
                    }
                }
            }
            actions = mappings;
        }
        return actions;
    }

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        String path = request.getPathInfo() == null ? "" : request.getPathInfo().substring(1);
        if (!path.endsWith(".jspa") || path.contains("/"))
        {
            notFound(response, "No action at " + request.getRequestURI());
            return;
        }
        String name = path.substring(0, path.length() - ".jspa".length());
        int bang = name.indexOf('!');
        String alias = bang < 0 ? name : name.substring(0, bang);
        String command = bang < 0 ? null : name.substring(bang + 1);
        ActionMapping mapping = actions().get(alias);
        if (mapping == null)
        {
            notFound(response, "No action " + alias);
            return;
        }

        MultiPartRequestWrapper multiPart = MultiPartRequestWrapper.isMultiPart(request) ? new MultiPartRequestWrapper(request) : null;
        HttpServletRequest effective = multiPart == null ? request : multiPart;
        ExecutingHttpRequest.set(effective);
        ActionContext.setMultiPartRequest(multiPart);
        try
        {
            Object action = HostContainer.createPluginObject(Class.forName(mapping.className));
            Method method = commandMethod(action.getClass(), command);
            if (method == null)
            {
                notFound(response, "Action " + alias + " has no command " + command);
                return;
            }
            bindParameters(action, effective);
            String result = (String) method.invoke(action);
            String view = mapping.views.get(result);
            if (view != null)
            {
                render(view, action, effective, response);
            }
            else if (Action.NONE.equals(result))
            {
                response.setStatus(HttpServletResponse.SC_OK);
            }
            else if (PERMISSION_VIOLATION.equals(result))
            {
                permissionViolation(response);
            }
            else
            {
                notFound(response, "Action " + alias + " has no view for result '" + result + "'");
            }
        }
        catch (ClassNotFoundException | IllegalAccessException e)
        {
            throw new ServletException("Cannot run action " + alias, e);
        }
        catch (InvocationTargetException e)
        {
            throw new ServletException("Action " + alias + " failed", e.getCause());
        }
        finally
        {
            ActionContext.clear();
            ExecutingHttpRequest.clear();
            if (multiPart != null)
            {
                multiPart.cleanUp();
            }
        }
    }

    /** execute() without a command, doDefault() for "default", else the public do&lt;Command&gt;(). */
    private static Method commandMethod(Class<?> actionClass, String command)
    {
        if (command != null && command.isEmpty())
        {
            return null;
        }
        String methodName = command == null ? "execute"
                : "do" + Character.toUpperCase(command.charAt(0)) + command.substring(1);
        try
        {
            return actionClass.getMethod(methodName);
        }
        catch (NoSuchMethodException e)
        {
            return null;
        }
    }

    /** Each parameter goes to the public one-argument setter of its name, converted to its type. */
    private static void bindParameters(Object action, HttpServletRequest request) throws IllegalAccessException, InvocationTargetException
    {
        for (Method method : action.getClass().getMethods())
        {
            String methodName = method.getName();
            if (!methodName.startsWith("set") || methodName.length() == 3 || method.getParameterCount() != 1)
            {
                continue;
            }
            String value = request.getParameter(Character.toLowerCase(methodName.charAt(3)) + methodName.substring(4));
            Object converted = value == null ? null : convert(value, method.getParameterTypes()[0]);
            if (converted != null)
            {
                method.invoke(action, converted);
            }
        }
    }

    /** The value for a setter of the type (the actions' setters take a String or an Integer), or null when it does not convert. */
    private static Object convert(String value, Class<?> type)
    {
        // Only String and Integer setters are ever called here. A setter of any other type is
        // skipped, and an Integer value that does not parse is dropped without an error, whereas
        // webwork1 converts parameters to other property types as well.
        if (type == String.class)
        {
            return value;
        }
        if (type == Integer.class)
        {
            try
            {
                return Integer.valueOf(value.trim());
            }
            catch (NumberFormatException e)
            {
                return null;
            }
        }
        return null;
    }

    private static void render(String view, Object action, HttpServletRequest request, HttpServletResponse response)
            throws IOException
    {
        Map<String, Object> context = new HashMap<>();
        context.put("action", action);
        context.put("i18n", authenticationContext().getI18nHelper());
        context.put("req", request);
        response.setStatus(HttpServletResponse.SC_OK);
        response.setContentType("text/html;charset=UTF-8");
        Templates.render(view, context, response.getWriter());
    }

    /** The host's own page for a refused action: 401 when nobody is signed in, else 403. */
    private static void permissionViolation(HttpServletResponse response) throws IOException
    {
        boolean signedIn = authenticationContext().getLoggedInUser() != null;
        response.setStatus(signedIn ? HttpServletResponse.SC_FORBIDDEN : HttpServletResponse.SC_UNAUTHORIZED);
        if (!signedIn)
        {
            response.setHeader("WWW-Authenticate", "Basic realm=\"host\"");
        }
        response.setContentType("text/html;charset=UTF-8");
        String message = signedIn ? "You do not have permission to see this page." : "You must sign in to see this page.";
        response.getWriter().write("<!DOCTYPE html>\n<html><head><title>Permission violation</title></head>"
                + "<body><h1>Permission violation</h1><p>" + message + "</p></body></html>\n");
    }

    private static void notFound(HttpServletResponse response, String message) throws IOException
    {
        response.setStatus(HttpServletResponse.SC_NOT_FOUND);
        response.setContentType("text/plain;charset=UTF-8");
        response.getWriter().write(message + "\n");
    }

    private static JiraAuthenticationContext authenticationContext()
    {
        return ComponentAccessor.getComponent(JiraAuthenticationContext.class);
    }
}
