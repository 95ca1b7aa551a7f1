/* Part of the host stand-in (stubs/): supplies the template context of a web fragment. Not the real host API. */
package com.atlassian.plugin.web;

import java.util.Map;

import com.atlassian.plugin.PluginParseException;

public interface ContextProvider
{
    void init(Map<String, String> params) throws PluginParseException;

    Map<String, Object> getContextMap(Map<String, Object> context);
}
