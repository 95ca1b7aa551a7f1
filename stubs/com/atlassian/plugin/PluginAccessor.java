/* Part of the host stand-in (stubs/): access to the enabled plug-in modules. Not the real host API. */
package com.atlassian.plugin;

import java.util.List;

public interface PluginAccessor
{
    /** The enabled module descriptors that are instances of the given descriptor class. */
    <D> List<D> getEnabledModuleDescriptorsByClass(Class<D> descriptorClass);
}
