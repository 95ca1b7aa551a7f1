/* Part of the host stand-in (stubs/): who may change a managed configuration item. Not the real host API. */
package com.atlassian.jira.config.managedconfiguration;

public enum ConfigurationItemAccessLevel
{
    /** Administrators may change it (the level of an unmanaged item). */
    ADMIN,
    /** Nobody may change it in the host's administration. */
    LOCKED
}
