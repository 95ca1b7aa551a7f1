/* Part of the host stand-in (stubs/): reader of the plug-in's descriptor atlassian-plugin.xml. Not the real host API. */
package standin;

import java.io.InputStream;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public final class PluginXml
{
    private static PluginXml instance;

    private final Element root;

    private PluginXml(Element root)
    {
        this.root = root;
    }

    /** The descriptor /atlassian-plugin.xml from the classpath, read once. */
    public static synchronized PluginXml get()
    {
        if (instance == null)
        {
            try (InputStream in = PluginXml.class.getResourceAsStream("/atlassian-plugin.xml"))
            {
                if (in == null)
                {
                    throw new IllegalStateException("atlassian-plugin.xml is not on the classpath");
                }
                Document document = new SAXReader().read(in);
                instance = new PluginXml(document.getRootElement());
            }
            catch (DocumentException | java.io.IOException e)
            {
                throw new IllegalStateException("Cannot read atlassian-plugin.xml", e);
            }
        }
        return instance;
    }

    public String pluginKey()
    {
        return root.attributeValue("key");
    }

    /** The top-level module elements of the given name, in document order. */
    @SuppressWarnings("unchecked")
    public List<Element> modules(String elementName)
    {
        return root.elements(elementName);
    }

    /** The top-level module element of the given name with the complete key "pluginKey:moduleKey", or null. */
    public Element module(String elementName, String completeKey)
    {
        return modules(elementName).stream()
                .filter(module -> (pluginKey() + ":" + module.attributeValue("key")).equals(completeKey))
                .findFirst().orElse(null);
    }
}
