/* Part of the host stand-in (stubs/): the host's Velocity engine for page templates and web-item URLs. Not the real host API. */
package standin;

import java.io.StringWriter;
import java.io.Writer;
import java.util.Map;
import java.util.Properties;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

public final class Templates
{
    private static final VelocityEngine ENGINE = createEngine();

    private Templates()
    {
    }

    private static VelocityEngine createEngine()
    {
        Properties properties = new Properties();
        properties.setProperty(RuntimeConstants.RESOURCE_LOADERS, "class");
        properties.setProperty("resource.loader.class.class", ClasspathResourceLoader.class.getName());
        properties.setProperty(RuntimeConstants.INPUT_ENCODING, "UTF-8");
        VelocityEngine engine = new VelocityEngine(properties);
        engine.init();
        return engine;
    }

    /** Renders the classpath template (leading '/' allowed) with the given context into the writer. */
    public static void render(String templatePath, Map<String, Object> context, Writer out)
    {
        String name = templatePath.startsWith("/") ? templatePath.substring(1) : templatePath;
        ENGINE.getTemplate(name, "UTF-8").merge(new VelocityContext(context), out);
    }

    /** Fills the ${...} references of a template string from the context. */
    public static String evaluate(String template, Map<String, Object> context)
    {
        if (template == null)
        {
            return null;
        }
        StringWriter out = new StringWriter();
        ENGINE.evaluate(new VelocityContext(context), out, "inline", template);
        return out.toString();
    }
}
