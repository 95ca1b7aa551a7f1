/*
 * Contract for sending an analytics event by method name, with or without extra properties.
 */
package com.pridedor.accounts.analytics;

import com.atlassian.jira.bc.ServiceOutcome;

import java.util.Map;

/**
 * Service to send analytics.
 */
public interface AccountsAnalyticsService {

	ServiceOutcome<Boolean> track(String method, Map<String, Object> props);

	ServiceOutcome<Boolean> track(String method);

}
