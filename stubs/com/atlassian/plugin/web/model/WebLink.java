/* Part of the host stand-in (stubs/): the link of a web item; its URL and access key may hold ${...} references. Not the real host API. */
package com.atlassian.plugin.web.model;

import java.util.Map;

import standin.Templates;

public final class WebLink
{
    private final String id;
    private final String url;
    private final String accessKey;

    public WebLink(String id, String url, String accessKey)
    {
        this.id = id;
        this.url = url;
        this.accessKey = accessKey;
    }

    public String getId()
    {
        return id;
    }

    /** The URL with its references filled from the context (relative to the context path). */
    public String getRenderedUrl(Map<String, Object> context)
    {
        return Templates.evaluate(url, context);
    }

    public String getAccessKey(Map<String, Object> context)
    {
        return Templates.evaluate(accessKey, context);
    }
}
