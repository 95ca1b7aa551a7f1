/*
 * Sends analytics events through the core analytics service, stamping each event with the plugin
 * name and version. The one-argument track passes null properties to the two-argument form, so
 * both paths build the message the same way.
 */
package com.pridedor.accounts.analytics;

import com.atlassian.jira.bc.ServiceOutcome;
import com.google.common.collect.Maps;
import com.pridedor.accounts.buildinfo.BuildInfo;
import com.pridedor.core.analytics.api.AnalyticsMessage;
import com.pridedor.core.analytics.api.TempoAnalyticsService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AccountsAnalyticsServiceImpl implements AccountsAnalyticsService {

    private final TempoAnalyticsService tempoAnalyticsService;

    @Autowired
    public AccountsAnalyticsServiceImpl(TempoAnalyticsService tempoAnalyticsService) {
        this.tempoAnalyticsService = tempoAnalyticsService;
    }

    @Override
    public ServiceOutcome<Boolean> track(String method, Map<String, Object> props) {
        if (props == null) {
            // A null map is replaced with a new mutable map so that the version entry can still be
            // added.
            props = Maps.newHashMap();
        }
        // Writes into the caller's map, so a map passed in gains this entry and must be mutable.
        // An existing value under this key is overwritten.
        props.put("server:tempo-version", BuildInfo.getPluginName() + " " + BuildInfo.getPluginVersion());
        return tempoAnalyticsService.track(new AnalyticsMessage.Builder(method).withProperties(props).build());
    }

    @Override
    public ServiceOutcome<Boolean> track(String method) {
        return track(method, null);
    }


}
