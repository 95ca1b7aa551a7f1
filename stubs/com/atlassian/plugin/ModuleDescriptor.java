/* Part of the host stand-in (stubs/): one module of a plug-in, read from its descriptor element. Not the real host API. */
package com.atlassian.plugin;

import org.dom4j.Element;

public interface ModuleDescriptor<T>
{
    void init(Plugin plugin, Element element) throws PluginParseException;

    String getKey();

    String getName();

    T getModule();
}
