/* Part of the host stand-in (stubs/): ApplicationProperties keeping string settings in memory over the host's defaults. Not the real host API. */
package com.atlassian.jira.config.properties;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ApplicationPropertiesImpl implements ApplicationProperties
{
    public static final String BASE_URL = "jira.baseurl";
    private static final String STABLE_SEARCH_MAX_RESULTS = "jira.search.stable.max.results";

    private static final Map<String, String> DEFAULTS = Map.of(
            BASE_URL, "http://127.0.0.1:2990",
            STABLE_SEARCH_MAX_RESULTS, "1000");

    /**
     * Kept in memory only; Jira stores these in its database.
     */
    private final Map<String, String> values = new ConcurrentHashMap<>();

    @Override
    public String getDefaultBackedString(String key)
    {
        String value = values.get(key);
        return value != null ? value : DEFAULTS.get(key);
    }

    /** Sets the setting; null goes back to the default. */
    public void setString(String key, String value)
    {
        if (value == null)
        {
            values.remove(key);
        }
        else
        {
            values.put(key, value);
        }
    }
}
