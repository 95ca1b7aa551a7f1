/* Part of the host stand-in (stubs/): the request a web fragment is shown for, and its context params. Not the real host API. */
package com.atlassian.jira.plugin.webfragment.model;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class JiraHelper
{
    private final HttpServletRequest request;
    private final Map<String, Object> contextParams = new HashMap<>();

    public JiraHelper(HttpServletRequest request)
    {
        this.request = request;
        contextParams.put("request", request);
        contextParams.put("helper", this);
    }

    public HttpServletRequest getRequest()
    {
        return request;
    }

    /** Mutable context of this helper: "request" and "helper", plus what callers put. */
    public Map<String, Object> getContextParams()
    {
        return contextParams;
    }
}
