/* Part of the host stand-in (stubs/): the host's application settings. Not the real host API. */
package com.atlassian.jira.config.properties;

public interface ApplicationProperties
{
    /** The setting's value, or its default if it was never set (null if it has none). */
    String getDefaultBackedString(String key);
}
