/* Part of the host stand-in (stubs/): creates the module object a module descriptor names. Not the real host API. */
package com.atlassian.plugin.module;

import com.atlassian.plugin.ModuleDescriptor;
import com.atlassian.plugin.PluginParseException;

public interface ModuleFactory
{
    <T> T createModule(String className, ModuleDescriptor<T> moduleDescriptor) throws PluginParseException;
}
