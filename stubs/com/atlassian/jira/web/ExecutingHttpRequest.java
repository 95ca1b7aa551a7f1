/* Part of the host stand-in (stubs/): the HTTP request the current thread is serving, set by the host around each request. Not the real host API. */
package com.atlassian.jira.web;

import javax.servlet.http.HttpServletRequest;

public final class ExecutingHttpRequest
{
    private static final ThreadLocal<HttpServletRequest> CURRENT = new ThreadLocal<>();

    private ExecutingHttpRequest()
    {
    }

    /** The request of this thread, or null outside a request. */
    public static HttpServletRequest get()
    {
        return CURRENT.get();
    }

    public static void set(HttpServletRequest request)
    {
        CURRENT.set(request);
    }

    public static void clear()
    {
        CURRENT.remove();
    }
}
