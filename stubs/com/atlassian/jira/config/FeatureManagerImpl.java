/* Part of the host stand-in (stubs/): FeatureManager answering from a set of enabled feature keys (none by default). Not the real host API. */
package com.atlassian.jira.config;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FeatureManagerImpl implements FeatureManager
{
    /** The feature key of running as a hosted service. */
    public static final String ON_DEMAND = "ON_DEMAND";

    private final Set<String> enabledFeatures = ConcurrentHashMap.newKeySet();

    public FeatureManagerImpl()
    {
    }

    /** Turns the feature on. */
    public void enableFeature(String featureKey)
    {
        enabledFeatures.add(featureKey);
    }

    @Override
    public boolean isOnDemand()
    {
        return enabledFeatures.contains(ON_DEMAND);
    }
}
