/*
 * Takes one analytics message and reports the result through a service outcome.
 */
package com.pridedor.core.analytics.api;

import com.atlassian.jira.bc.ServiceOutcome;

/**
 * Records analytics messages.
 */
public interface TempoAnalyticsService {

    ServiceOutcome<Boolean> track(AnalyticsMessage message);
}
