/* Part of the host stand-in (stubs/): the plug-in's web sections, items, panels and link factories, read from atlassian-plugin.xml. Not the real host API. */
package standin;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

import org.dom4j.Element;

import com.atlassian.jira.plugin.webfragment.descriptors.SimpleLinkFactoryModuleDescriptor;
import com.atlassian.plugin.module.ModuleFactory;
import com.atlassian.plugin.web.Condition;
import com.atlassian.plugin.web.ContextProvider;
import com.atlassian.plugin.web.descriptors.WebItemModuleDescriptor;
import com.atlassian.plugin.web.model.WebLabel;
import com.atlassian.plugin.web.model.WebLink;
import com.atlassian.plugin.web.model.WebPanel;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

/**
 * Modules read: {@code <web-item key section weight>} with {@code <label key/>}, {@code <tooltip key/>},
 * {@code <link linkId accessKey>url</link>}, {@code <styleClass>}, {@code <param name value/>},
 * {@code <simple-link-factory key section class weight/>}, {@code <web-section key location>} and
 * {@code <web-panel location weight>} with {@code <context-provider class/>} and {@code <resource type="velocity"/>}.
 * Each may hold {@code <condition class>} (with params) and {@code <conditions type="AND|OR">} groups; a condition
 * class is made by the plug-in's container on first use and initialised with its params once. A section
 * "location/key" shows its items and links only while its web section's conditions hold.
 */
public final class WebFragments
{
    private static WebFragments instance;

    private final List<Item> items = new ArrayList<>();
    private final List<SimpleLinkFactoryModuleDescriptor> factories = new ArrayList<>();
    private final Map<String, Supplier<Predicate<Map<String, Object>>>> sections = new HashMap<>();
    private final List<Panel> panels = new ArrayList<>();

    private WebFragments(PluginXml xml)
    {
        for (Element element : xml.modules("web-item"))
        {
            items.add(new Item(element));
        }
        ModuleFactory moduleFactory = HostContainer.getComponent(ModuleFactory.class);
        for (Element element : xml.modules("simple-link-factory"))
        {
            SimpleLinkFactoryModuleDescriptor factory = new SimpleLinkFactoryModuleDescriptor(moduleFactory);
            factory.init(HostPlugin.INSTANCE, element);
            factories.add(factory);
        }
        for (Element element : xml.modules("web-section"))
        {
            sections.put(element.attributeValue("location") + "/" + element.attributeValue("key"), conditionOf(element));
        }
        for (Element element : xml.modules("web-panel"))
        {
            panels.add(new Panel(element));
        }
        panels.sort(Comparator.comparingInt(panel -> weight(panel.element)));
        items.sort(Comparator.comparingInt(Item::getWeight));
        factories.sort(Comparator.comparingInt(SimpleLinkFactoryModuleDescriptor::getOrder));
    }

    static synchronized void reset()
    {
        instance = null;
    }

    public static synchronized WebFragments get()
    {
        if (instance == null)
        {
            instance = new WebFragments(PluginXml.get());
        }
        return instance;
    }

    /** The section's items whose conditions pass for the context, by weight. */
    public List<WebItemModuleDescriptor> displayableItems(String section, Map<String, Object> context)
    {
        List<WebItemModuleDescriptor> result = new ArrayList<>();
        if (!isShown(section, context))
        {
            return result;
        }
        for (Item item : items)
        {
            if (item.section.equals(section) && item.condition.get().test(context))
            {
                result.add(item);
            }
        }
        return result;
    }

    /** The link factories of the section, by weight. */
    public List<SimpleLinkFactoryModuleDescriptor> factories(String section, Map<String, Object> context)
    {
        List<SimpleLinkFactoryModuleDescriptor> result = new ArrayList<>();
        if (!isShown(section, context))
        {
            return result;
        }
        for (SimpleLinkFactoryModuleDescriptor factory : factories)
        {
            if (section.equals(factory.getSection()))
            {
                result.add(factory);
            }
        }
        return result;
    }

    /** The panels at the location whose conditions pass for the context, by weight. */
    public List<WebPanel> displayablePanels(String location, Map<String, Object> context)
    {
        List<WebPanel> result = new ArrayList<>();
        for (Panel panel : panels)
        {
            if (location.equals(panel.element.attributeValue("location")) && panel.condition.get().test(context))
            {
                result.add(panel);
            }
        }
        return result;
    }

    /** A section that is no declared web section is always shown. */
    private boolean isShown(String section, Map<String, Object> context)
    {
        Supplier<Predicate<Map<String, Object>>> condition = sections.get(section);
        return condition == null || condition.get().test(context);
    }

    /**
     * A web panel: its velocity resource, rendered with the context its context provider makes of the given one. The
     * provider, like a condition, is made on first use and initialised with its params once.
     */
    private static final class Panel implements WebPanel
    {
        private final Element element;
        private final Supplier<Predicate<Map<String, Object>>> condition;
        private final Supplier<UnaryOperator<Map<String, Object>>> contextProvider;

        private Panel(Element element)
        {
            this.element = element;
            condition = conditionOf(element);
            contextProvider = Suppliers.memoize(() -> contextProviderOf(element.element("context-provider")));
        }

        @Override
        public String getHtml(Map<String, Object> context)
        {
            StringWriter out = new StringWriter();
            // Only a resource location is rendered, always as Velocity; the plugin framework also
            // allows a panel class or other resource types.
            Templates.render(element.element("resource").attributeValue("location"), contextProvider.get().apply(context), out);
            return out.toString();
        }
    }

    /** The context provider of a module, or the given context as it is when the module has none. */
    private static UnaryOperator<Map<String, Object>> contextProviderOf(Element provider)
    {
        if (provider == null)
        {
            return context -> context;
        }
        ContextProvider contextProvider = (ContextProvider) HostModuleFactory.createPluginObject(provider.attributeValue("class"));
        contextProvider.init(params(provider));
        return contextProvider::getContextMap;
    }

    private static final class Item implements WebItemModuleDescriptor
    {
        private final String key;
        private final String section;
        private final int weight;
        private final WebLabel label;
        private final WebLabel tooltip;
        private final WebLink link;
        private final String styleClass;
        private final Map<String, String> params;
        private final Supplier<Predicate<Map<String, Object>>> condition;

        private Item(Element element)
        {
            key = element.attributeValue("key");
            section = element.attributeValue("section");
            weight = weight(element);
            label = label(element.element("label"));
            tooltip = label(element.element("tooltip"));
            Element linkElement = element.element("link");
            link = linkElement == null ? null : new WebLink(
                    linkElement.attributeValue("linkId", key), linkElement.getTextTrim(), linkElement.attributeValue("accessKey"));
            styleClass = element.elementTextTrim("styleClass");
            params = params(element);
            condition = conditionOf(element);
        }

        @Override
        public String getKey()
        {
            return key;
        }

        @Override
        public int getWeight()
        {
            return weight;
        }

        @Override
        public WebLabel getWebLabel()
        {
            return label;
        }

        @Override
        public WebLabel getTooltip()
        {
            return tooltip;
        }

        @Override
        public WebLink getLink()
        {
            return link;
        }

        @Override
        public String getStyleClass()
        {
            return styleClass;
        }

        @Override
        public Map<String, String> getParams()
        {
            return params;
        }
    }

    private static int weight(Element element)
    {
        String value = element.attributeValue("weight");
        return value == null ? 0 : Integer.parseInt(value.trim());
    }

    private static WebLabel label(Element element)
    {
        // Only the key is kept; the plugin framework also puts a label's param children into its
        // text.
        return element == null ? null : new WebLabel(element.attributeValue("key"));
    }

    /** The {@code <param name value/>} children of the element. */
    @SuppressWarnings("unchecked")
    private static Map<String, String> params(Element element)
    {
        Map<String, String> params = new LinkedHashMap<>();
        for (Element param : (List<Element>) element.elements("param"))
        {
            // Only the value attribute is read, so a param written as element text maps to null;
            // the plugin framework also accepts the text.
            params.put(param.attributeValue("name"), param.attributeValue("value"));
        }
        return Collections.unmodifiableMap(params);
    }

    /** All condition children of a module, joined by AND; made on first use. */
    @SuppressWarnings("unchecked")
    private static Supplier<Predicate<Map<String, Object>>> conditionOf(Element module)
    {
        return Suppliers.memoize(() -> group("AND", (List<Element>) module.elements()));
    }

    private static Predicate<Map<String, Object>> group(String type, List<Element> children)
    {
        Predicate<Map<String, Object>> result = null;
        for (Element child : children)
        {
            Predicate<Map<String, Object>> part;
            if ("condition".equals(child.getName()))
            {
                part = condition(child);
            }
            else if ("conditions".equals(child.getName()))
            {
                @SuppressWarnings("unchecked")
                List<Element> nested = child.elements();
                part = group(child.attributeValue("type", "AND").toUpperCase(), nested);
            }
            else
            {
                continue;
            }
            result = result == null ? part : "OR".equals(type) ? result.or(part) : result.and(part);
        }
        return result == null ? context -> true : result;
    }

    private static Predicate<Map<String, Object>> condition(Element element)
    {
        // An invert attribute is ignored here, while the plugin framework negates such a
        // condition.
        Condition condition = (Condition) HostModuleFactory.createPluginObject(element.attributeValue("class"));
        condition.init(params(element));
        return condition::shouldDisplay;
    }
}
