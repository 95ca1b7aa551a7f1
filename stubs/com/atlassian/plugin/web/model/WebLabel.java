/* Part of the host stand-in (stubs/): the label (message key) of a web fragment. Not the real host API. */
package com.atlassian.plugin.web.model;

public final class WebLabel
{
    private final String key;

    public WebLabel(String key)
    {
        this.key = key;
    }

    public String getKey()
    {
        return key;
    }
}
