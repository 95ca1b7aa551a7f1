/*
 * Logging implementation of the analytics service.
 */
package com.pridedor.core.analytics.impl;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.pridedor.core.analytics.api.AnalyticsMessage;
import com.pridedor.core.analytics.api.TempoAnalyticsService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes each message to the log; nothing is sent anywhere.
 */
public class TempoAnalyticsServiceImpl implements TempoAnalyticsService {

    private static final Logger log = LoggerFactory.getLogger(TempoAnalyticsServiceImpl.class);

    @Override
    public ServiceOutcome<Boolean> track(AnalyticsMessage message) {
        // The message's toString supplies the text, which is only built if info logging is
        // enabled.
        log.info("Analytics: {}", message);
        // Always reports success, since logging has no failure path here.
        return ServiceOutcomeImpl.ok(true);
    }
}
