/* Part of the host stand-in (stubs/): a plug-in module could not be read from its descriptor. Not the real host API. */
package com.atlassian.plugin;

public class PluginParseException extends RuntimeException
{
    public PluginParseException(String message)
    {
        super(message);
    }

    public PluginParseException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
