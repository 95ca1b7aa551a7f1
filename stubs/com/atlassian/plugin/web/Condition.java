/* Part of the host stand-in (stubs/): decides whether a web fragment is shown in a context. Not the real host API. */
package com.atlassian.plugin.web;

import java.util.Map;

import com.atlassian.plugin.PluginParseException;

public interface Condition
{
    /** Receives the condition's params from the descriptor, once, before use. */
    void init(Map<String, String> params) throws PluginParseException;

    boolean shouldDisplay(Map<String, Object> context);
}
