/* Part of the host stand-in (stubs/): a simple-link-factory module (its section, weight and factory class). Not the real host API. */
package com.atlassian.jira.plugin.webfragment.descriptors;

import org.dom4j.Element;

import com.atlassian.jira.plugin.OrderableModuleDescriptor;
import com.atlassian.jira.plugin.webfragment.SimpleLinkFactory;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.descriptors.AbstractModuleDescriptor;
import com.atlassian.plugin.module.ModuleFactory;

public class SimpleLinkFactoryModuleDescriptor extends AbstractModuleDescriptor<SimpleLinkFactory> implements OrderableModuleDescriptor
{
    private String section;
    private int weight;
    private SimpleLinkFactory factory;

    public SimpleLinkFactoryModuleDescriptor(ModuleFactory moduleFactory)
    {
        super(moduleFactory);
    }

    @Override
    public void init(Plugin plugin, Element element) throws PluginParseException
    {
        super.init(plugin, element);
        section = element.attributeValue("section");
        String weightValue = element.attributeValue("weight");
        weight = weightValue == null ? 0 : Integer.parseInt(weightValue.trim());
    }

    public String getSection()
    {
        return section;
    }

    @Override
    public int getOrder()
    {
        return weight;
    }

    /** The factory, made on first use and initialised with this descriptor. */
    @Override
    public synchronized SimpleLinkFactory getModule()
    {
        if (factory == null)
        {
            factory = moduleFactory.createModule(moduleClassName, this);
            factory.init(this);
        }
        return factory;
    }
}
