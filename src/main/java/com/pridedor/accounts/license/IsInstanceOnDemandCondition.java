/*
 * Jira web-fragment condition that hides its fragment on on-demand instances by asking the
 * injected FeatureManager on each display check; the user and helper arguments are not consulted.
 */
package com.pridedor.accounts.license;

import com.atlassian.jira.config.FeatureManager;
import com.atlassian.jira.plugin.webfragment.conditions.AbstractWebCondition;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.user.ApplicationUser;

/**
 * Condition that only displays when the instance is not on-demand.
 */
public class IsInstanceOnDemandCondition extends AbstractWebCondition {

    private final FeatureManager featureManager;

    public IsInstanceOnDemandCondition(FeatureManager featureManager) {
        this.featureManager = featureManager;
    }

    @Override
    public boolean shouldDisplay(ApplicationUser user, JiraHelper jiraHelper) {
        // The negation means a true from isOnDemand hides the fragment, whatever the class name
        // suggests.
        return !featureManager.isOnDemand();
    }
}
