/* Part of the host stand-in (stubs/): stored settings of one namespace, by name. Not the real host API. */
package com.atlassian.sal.api.pluginsettings;

public interface PluginSettings
{
    /** The stored value, or null. */
    Object get(String key);

    /** Stores a String value (null removes it); returns the previous value. Used by the host itself. */
    Object put(String key, Object value);
}
