/* Part of the host stand-in (stubs/): creates plug-in module objects by class name, wired by the plug-in's container. Not the real host API. */
package standin;

import com.atlassian.plugin.ModuleDescriptor;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.module.ModuleFactory;

public class HostModuleFactory implements ModuleFactory
{
    @Override
    @SuppressWarnings("unchecked")
    public <T> T createModule(String className, ModuleDescriptor<T> moduleDescriptor) throws PluginParseException
    {
        return (T) createPluginObject(className);
    }

    /** A new instance of the named plug-in class, constructor-autowired by the plug-in's container. */
    public static Object createPluginObject(String className) throws PluginParseException
    {
        try
        {
            return HostContainer.createPluginObject(Class.forName(className));
        }
        catch (ClassNotFoundException e)
        {
            throw new PluginParseException("No plug-in class " + className, e);
        }
    }
}
