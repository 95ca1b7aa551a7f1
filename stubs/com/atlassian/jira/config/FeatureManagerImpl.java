/* Part of the host stand-in (stubs/): FeatureManager of a host installed on its owner's server, not run as a hosted service. Not the real host API. */
package com.atlassian.jira.config;

public class FeatureManagerImpl implements FeatureManager
{
    @Override
    public boolean isOnDemand()
    {
        // Fixed in this stub, unlike Jira, which reads a feature flag.
        return false;
    }
}
