/* Part of the host stand-in (stubs/): the parameters every host template gets. Not the real host API. */
package com.atlassian.jira.util;

import java.util.HashMap;
import java.util.Map;

import com.atlassian.jira.security.JiraAuthenticationContext;

public final class JiraVelocityUtils
{
    private JiraVelocityUtils()
    {
    }

    /**
     * A new map of the host's default template parameters ("i18n": the I18nHelper, "authcontext": the
     * authentication context), overlaid by the given parameters.
     */
    public static Map<String, Object> getDefaultVelocityParams(Map<String, Object> startingParams, JiraAuthenticationContext authenticationContext)
    {
        // Jira adds more defaults, such as baseurl and req.
        Map<String, Object> params = new HashMap<>();
        params.put("i18n", authenticationContext.getI18nHelper());
        params.put("authcontext", authenticationContext);
        if (startingParams != null)
        {
            params.putAll(startingParams);
        }
        return params;
    }
}
