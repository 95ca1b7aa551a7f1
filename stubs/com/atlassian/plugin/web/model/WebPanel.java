/* Part of the host stand-in (stubs/): a plug-in's web panel, rendered in a context. Not the real host API. */
package com.atlassian.plugin.web.model;

import java.util.Map;

public interface WebPanel
{
    String getHtml(Map<String, Object> context);
}
