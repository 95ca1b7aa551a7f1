/*
 * Web condition backed by the licence service; it keeps no state of its own, so each check asks
 * the service again.
 */
package com.pridedor.core.conditions;

import com.atlassian.jira.plugin.webfragment.conditions.AbstractWebCondition;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.user.ApplicationUser;
import com.pridedor.core.license.api.TempoCoreLicenseService;

/**
 * Displays only while some product has a valid licence; the user does not matter.
 */
public class IsAnyTempoProductLicensedUrlReadingCondition extends AbstractWebCondition {

    private final TempoCoreLicenseService licenseService;

    public IsAnyTempoProductLicensedUrlReadingCondition(TempoCoreLicenseService licenseService) {
        this.licenseService = licenseService;
    }

    @Override
    public boolean shouldDisplay(ApplicationUser user, JiraHelper jiraHelper) {
        // Nothing is cached here, so the result follows whatever the service reports at render
        // time.
        return licenseService.hasAnyTempoProductValidLicense();
    }
}
