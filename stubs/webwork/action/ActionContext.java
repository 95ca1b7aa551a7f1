/* Part of the host stand-in (stubs/): per-request state of the executing web action. Not the real host API. */
package webwork.action;

import webwork.multipart.MultiPartRequestWrapper;

public final class ActionContext
{
    private static final ThreadLocal<MultiPartRequestWrapper> MULTI_PART = new ThreadLocal<>();

    private ActionContext()
    {
    }

    /** The multipart (file upload) request of the executing action, or null when the request is not multipart. */
    public static MultiPartRequestWrapper getMultiPartRequest()
    {
        return MULTI_PART.get();
    }

    public static void setMultiPartRequest(MultiPartRequestWrapper request)
    {
        MULTI_PART.set(request);
    }

    public static void clear()
    {
        MULTI_PART.remove();
    }
}
