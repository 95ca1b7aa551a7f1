/*
 * Web-fragment condition whose answer comes only from the licence service, ignoring the user and
 * helper it is given.
 */
package com.pridedor.accounts.permission;

import com.atlassian.jira.plugin.webfragment.conditions.AbstractWebCondition;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.user.ApplicationUser;
import com.pridedor.core.license.api.TempoCoreLicenseService;

public class IsTempoCoreLicensedCondition extends AbstractWebCondition {

    private final TempoCoreLicenseService tempoCoreLicenseService;

    public IsTempoCoreLicensedCondition(TempoCoreLicenseService tempoCoreLicenseService) {
        this.tempoCoreLicenseService = tempoCoreLicenseService;
    }

    @Override
    public boolean shouldDisplay(ApplicationUser applicationUser, JiraHelper jiraHelper) {
        // True when any product holds a valid licence, so the answer is the same for every user.
        return tempoCoreLicenseService.hasAnyTempoProductValidLicense();
    }
}
