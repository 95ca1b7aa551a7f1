/* Part of the host stand-in (stubs/): opens the stored settings of a namespace. Not the real host API. */
package com.atlassian.sal.api.pluginsettings;

public interface PluginSettingsFactory
{
    PluginSettings createSettingsForKey(String key);
}
