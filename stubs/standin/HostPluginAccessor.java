/* Part of the host stand-in (stubs/): the plug-in's modules of its own module types, built from atlassian-plugin.xml. Not the real host API. */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

import com.atlassian.plugin.ModuleDescriptor;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.PluginParseException;

/**
 * A module type is declared in the descriptor as {@code <module-type key="element-name" class="descriptor class"/>};
 * each top-level element of that name is one module, whose descriptor is made by the plug-in's container and
 * initialised from the element. All modules are enabled.
 */
public class HostPluginAccessor implements PluginAccessor
{
    private final Map<Class<?>, List<?>> descriptors = new HashMap<>();

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <D> List<D> getEnabledModuleDescriptorsByClass(Class<D> descriptorClass)
    {
        // The list is built once per class and cached, whereas the real accessor reflects modules
        // enabled or disabled later.
        return (List<D>) descriptors.computeIfAbsent(descriptorClass, this::build);
    }

    private List<Object> build(Class<?> descriptorClass)
    {
        List<Object> result = new ArrayList<>();
        PluginXml xml = PluginXml.get();
        for (Element moduleType : xml.modules("module-type"))
        {
            Class<?> typeClass;
            try
            {
                typeClass = Class.forName(moduleType.attributeValue("class"));
            }
            catch (ClassNotFoundException e)
            {
                throw new PluginParseException("No module type class " + moduleType.attributeValue("class"), e);
            }
            if (!descriptorClass.isAssignableFrom(typeClass))
            {
                continue;
            }
            for (Element module : xml.modules(moduleType.attributeValue("key")))
            {
                ModuleDescriptor<?> descriptor = (ModuleDescriptor<?>) HostContainer.createPluginObject(typeClass);
                descriptor.init(HostPlugin.INSTANCE, module);
                result.add(descriptor);
            }
        }
        return Collections.unmodifiableList(result);
    }
}
