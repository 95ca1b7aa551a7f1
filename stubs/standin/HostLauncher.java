/*
 * Part of the host stand-in (stubs/): the host's part that starts and serves the plug-in — database, host beans,
 * the plug-in's Spring context, upgrade tasks, and the HTTP server with Basic sign-in. Not the real host.
 */
package standin;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Path;
import javax.ws.rs.ext.Provider;

import com.atlassian.jira.config.properties.ApplicationPropertiesImpl;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.jql.util.IndexValueConverter;
import com.atlassian.jira.plugin.jql.function.JqlFunction;
import com.atlassian.jira.web.ExecutingHttpRequest;
import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.sal.api.upgrade.PluginUpgradeTask;
import com.sun.jersey.api.core.DefaultResourceConfig;
import com.sun.jersey.api.core.ResourceConfig;
import com.sun.jersey.spi.container.servlet.ServletContainer;

import org.codehaus.jackson.jaxrs.JacksonJaxbJsonProvider;
import org.dom4j.Element;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.type.classreading.CachingMetadataReaderFactory;

import net.java.ao.RawEntity;

public class HostLauncher
{
    public static final String REST_BASE = "/rest/tempo-accounts/1";
    private static final String BUILD_SETTING = "com.pridedor.tempo-accounts:build";

    private final Server server;
    private final GenericApplicationContext hostContext;
    private final ClassPathXmlApplicationContext pluginContext;

    /**
     * Settings: host.port (2990; 0 picks a free one), host.db (JDBC URL, default a file under target/),
     * host.data (the host-data file, default host-data.json from the classpath).
     */
    public static void main(String[] args) throws Exception
    {
        HostLauncher launcher = start(Integer.getInteger("host.port", 2990),
                System.getProperty("host.db", "jdbc:h2:file:./target/hostdb/accounts"),
                System.getProperty("host.data"));
        System.out.println("Host stand-in serving on http://127.0.0.1:" + launcher.port() + REST_BASE);
        launcher.server.join();
    }

    public static HostLauncher start(int port, String jdbcUrl, String hostDataFile) throws Exception
    {
        try (InputStream in = hostDataFile == null
                ? HostLauncher.class.getResourceAsStream("/host-data.json") : new FileInputStream(hostDataFile))
        {
            HostData.load(in);
        }
        HostDatabase.configure(jdbcUrl, "sa", "");
        return new HostLauncher(port, jdbcUrl);
    }

    @SuppressWarnings("unchecked")
    private HostLauncher(int port, String jdbcUrl) throws Exception
    {
        PluginXml pluginXml = PluginXml.get();
        List<Class<? extends RawEntity<?>>> entities = new ArrayList<>();
        for (Element ao : pluginXml.modules("ao"))
        {
            for (Object entity : ao.elements("entity"))
            {
                entities.add((Class<? extends RawEntity<?>>) Class.forName(((Element) entity).getTextTrim()));
            }
        }

        hostContext = new GenericApplicationContext();
        HostActiveObjects activeObjects = HostActiveObjects.open(jdbcUrl, "sa", "", entities.toArray(new Class[0]));
        hostContext.getBeanFactory().registerSingleton("activeObjects", activeObjects);
        for (String beanClass : readLines("/host-beans.txt"))
        {
            hostContext.registerBean(Class.forName(beanClass));
        }
        hostContext.refresh();
        HostContainer.setHostContext(hostContext);

        pluginContext = new ClassPathXmlApplicationContext(new String[] {"classpath:META-INF/spring/*.xml"}, false, hostContext);
        pluginContext.addBeanFactoryPostProcessor(factory -> factory.addBeanPostProcessor(new TransactionalPostProcessor(activeObjects)));
        pluginContext.refresh();
        HostContainer.setPluginContext(pluginContext);

        registerJqlFunctions(pluginXml);
        runUpgradeTasks();
        registerIndexValueConverters();

        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        connector.setPort(port);
        server.addConnector(connector);
        ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.SESSIONS);
        handler.addFilter(new FilterHolder(new BasicAuthFilter()), "/*", java.util.EnumSet.of(DispatcherType.REQUEST));
        // Each REST resource and provider is one shared instance made by the plug-in's context,
        // whereas Jersey by default creates a resource class anew for each request.
        handler.addServlet(new ServletHolder(new ServletContainer(restConfig(pluginXml))), REST_BASE + "/*");
        for (Element servlet : pluginXml.modules("servlet"))
        {
            HttpServlet instance = (HttpServlet) HostContainer.createPluginObject(Class.forName(servlet.attributeValue("class")));
            handler.addServlet(new ServletHolder(instance), "/plugins/servlet" + servlet.elementTextTrim("url-pattern"));
        }
        handler.addServlet(new ServletHolder(new ActionServlet()), "/secure/*");
        handler.addServlet(new ServletHolder(new HostApiServlet()), "/rest/api/2/*");
        server.setHandler(handler);
        server.start();
        // The base URL is set only after start because with port 0 the real port is known once the
        // connector is bound.
        hostContext.getBean(ApplicationPropertiesImpl.class).setString(ApplicationPropertiesImpl.BASE_URL, "http://127.0.0.1:" + port());
    }

    public int port()
    {
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    public void stop() throws Exception
    {
        server.stop();
        pluginContext.close();
        hostContext.close();
    }

    private static List<String> readLines(String resource) throws IOException
    {
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(HostLauncher.class.getResourceAsStream(resource), StandardCharsets.UTF_8)))
        {
            for (String line; (line = reader.readLine()) != null; )
            {
                if (!line.isBlank() && !line.startsWith("#"))
                {
                    lines.add(line.trim());
                }
            }
        }
        return lines;
    }

    private void registerJqlFunctions(PluginXml pluginXml) throws ClassNotFoundException
    {
        for (Element function : pluginXml.modules("jql-function"))
        {
            JqlFunctions.register(function.elementTextTrim("fname"),
                    (JqlFunction) HostContainer.createPluginObject(Class.forName(function.attributeValue("class"))));
        }
    }

    /** The fields with a searcher (the host's searchers are the plug-in's) are compared by the plug-in's index value converter. */
    private void registerIndexValueConverters()
    {
        for (CustomField field : hostContext.getBean(CustomFieldManager.class).getCustomFieldObjects())
        {
            if (field.getCustomFieldSearcher() != null)
            {
                IssueSearch.registerIndexValueConverter(field.getIdAsLong(), pluginContext.getBean(IndexValueConverter.class));
            }
        }
    }

    /** Runs the plug-in's upgrade tasks above the last build done, in build order, and records each. */
    private void runUpgradeTasks() throws Exception
    {
        PluginSettings settings = hostContext.getBean(PluginSettingsFactory.class).createSettingsForKey(null);
        Object done = settings.get(BUILD_SETTING);
        // The last build run is kept as text in the global plug-in settings; with none stored,
        // every task runs.
        int lastBuild = done == null ? 0 : Integer.parseInt(done.toString());
        List<PluginUpgradeTask> tasks = new ArrayList<>(pluginContext.getBeansOfType(PluginUpgradeTask.class).values());
        tasks.sort(Comparator.comparingInt(PluginUpgradeTask::getBuildNumber));
        for (PluginUpgradeTask task : tasks)
        {
            if (task.getBuildNumber() > lastBuild)
            {
                task.doUpgrade();
                // The build is recorded after each task, so a failing task stops the loop and is
                // retried at the next start while earlier ones are not.
                settings.put(BUILD_SETTING, String.valueOf(task.getBuildNumber()));
            }
        }
    }

    /** The REST package's resources and providers, as singletons made by the plug-in's context. */
    private DefaultResourceConfig restConfig(PluginXml pluginXml) throws Exception
    {
        DefaultResourceConfig config = new DefaultResourceConfig();
        config.getFeatures().put(ResourceConfig.FEATURE_DISABLE_WADL, true);
        PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
        CachingMetadataReaderFactory readers = new CachingMetadataReaderFactory(resolver);
        for (Element rest : pluginXml.modules("rest"))
        {
            for (Object pkg : rest.elements("package"))
            {
                String pattern = "classpath*:" + ((Element) pkg).getTextTrim().replace('.', '/') + "/**/*.class";
                for (org.springframework.core.io.Resource resource : resolver.getResources(pattern))
                {
                    Class<?> type = Class.forName(readers.getMetadataReader(resource).getClassMetadata().getClassName());
                    boolean concrete = !type.isInterface() && !java.lang.reflect.Modifier.isAbstract(type.getModifiers());
                    if (concrete && (type.isAnnotationPresent(Path.class) || type.isAnnotationPresent(Provider.class)))
                    {
                        config.getSingletons().add(HostContainer.createPluginObject(type));
                    }
                }
            }
        }
        config.getSingletons().add(new JacksonJaxbJsonProvider());
        return config;
    }

    /** HTTP Basic sign-in against the host's users; REST calls need it, pages may be anonymous. */
    static class BasicAuthFilter implements Filter
    {
        @Override
        public void init(FilterConfig filterConfig)
        {
        }

        @Override
        public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException
        {
            HttpServletRequest request = (HttpServletRequest) req;
            HttpServletResponse response = (HttpServletResponse) res;
            String user = signedInUser(request.getHeader("Authorization"));
            boolean sent = request.getHeader("Authorization") != null;
            // A header that does not sign in fails on every path; a missing header fails only
            // under /rest/, so pages run anonymously.
            if ((sent && user == null) || (user == null && request.getRequestURI().startsWith("/rest/")))
            {
                response.setHeader("WWW-Authenticate", "Basic realm=\"host\"");
                response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Sign in with a valid user name and password");
                return;
            }
            HostData.signIn(user);
            ExecutingHttpRequest.set(request);
            try
            {
                chain.doFilter(req, res);
            }
            finally
            {
                ExecutingHttpRequest.clear();
                HostData.signIn(null);
            }
        }

        private static String signedInUser(String header)
        {
            if (header == null || !header.startsWith("Basic "))
            {
                return null;
            }
            String[] pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
            HostData.UserRec user = HostData.get().user(pair[0]);
            // Only an active user whose stored password equals the sent one signs in; a decoded
            // value without a colon gives null.
            return user != null && user.active && pair.length == 2 && pair[1].equals(user.password) ? user.name : null;
        }

        @Override
        public void destroy()
        {
        }
    }
}
