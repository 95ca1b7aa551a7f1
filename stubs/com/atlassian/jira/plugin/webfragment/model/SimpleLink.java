/* Part of the host stand-in (stubs/): a link ready for display. Not the real host API. */
package com.atlassian.jira.plugin.webfragment.model;

import java.util.Map;

public interface SimpleLink
{
    String getId();

    String getLabel();

    String getTitle();

    String getIconUrl();

    String getStyleClass();

    Map<String, String> getParams();

    String getUrl();

    String getAccessKey();
}
