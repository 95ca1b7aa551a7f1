/* Part of the host stand-in (stubs/): base of module descriptors, reading key, name and class from the module element. Not the real host API. */
package com.atlassian.plugin.descriptors;

import org.dom4j.Element;

import com.atlassian.plugin.ModuleDescriptor;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.module.ModuleFactory;

public abstract class AbstractModuleDescriptor<T> implements ModuleDescriptor<T>
{
    protected final ModuleFactory moduleFactory;
    protected String moduleClassName;
    private String key;
    private String name;

    protected AbstractModuleDescriptor(ModuleFactory moduleFactory)
    {
        this.moduleFactory = moduleFactory;
    }

    @Override
    public void init(Plugin plugin, Element element) throws PluginParseException
    {
        // A missing key passes here; the library's init throws PluginParseException.
        this.key = element.attributeValue("key");
        this.name = element.attributeValue("name");
        this.moduleClassName = element.attributeValue("class");
    }

    @Override
    public String getKey()
    {
        return key;
    }

    @Override
    public String getName()
    {
        return name;
    }
}
