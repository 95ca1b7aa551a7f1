/* Part of the host stand-in (stubs/): which optional host features are on. Not the real host API. */
package com.atlassian.jira.config;

public interface FeatureManager
{
    /** True if the host runs as a hosted (on-demand) service. */
    boolean isOnDemand();
}
