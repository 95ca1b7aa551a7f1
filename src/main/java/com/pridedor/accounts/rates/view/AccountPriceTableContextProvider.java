/*
 * Builds the Velocity context for an account price table web panel. On each render it checks
 * whether the current user holds the global rate-administrator permission, stores the answer as
 * the boolean isRatesManager, and merges it into Jira's default Velocity parameters built from the
 * same authentication context.
 */
package com.pridedor.accounts.rates.view;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.util.JiraVelocityUtils;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.web.ContextProvider;
import com.google.common.collect.Maps;
import com.pridedor.core.permission.api.TempoPermissionManager;

import java.util.Map;

public class AccountPriceTableContextProvider implements ContextProvider {

    private final JiraAuthenticationContext authenticationContext;
    private final TempoPermissionManager tempoPermissionManager;

    public AccountPriceTableContextProvider(JiraAuthenticationContext authenticationContext,
                                            TempoPermissionManager tempoPermissionManager) {
        this.authenticationContext = authenticationContext;
        this.tempoPermissionManager = tempoPermissionManager;
    }

    /**
     * Module-descriptor parameters are not read, so this provider has no configuration.
     */
    @Override
    public void init(Map<String, String> map) throws PluginParseException {
    }

    @Override
    public Map<String, Object> getContextMap(Map<String, Object> map) {
        // The incoming context map is ignored; a fresh map is built on every call.
        Map<String, Object> parameters = Maps.newHashMap();

        // The user is read per call, so the flag reflects whoever is rendering the page.
        parameters.put("isRatesManager", tempoPermissionManager.hasUserGlobalPermission("GLOBAL_TEMPO_RATE_ADMINISTRATOR", authenticationContext.getUser()));

        return JiraVelocityUtils.getDefaultVelocityParams(parameters, authenticationContext);
    }

}
