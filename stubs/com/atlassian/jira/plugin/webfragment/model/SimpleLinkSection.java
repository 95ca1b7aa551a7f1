/* Part of the host stand-in (stubs/): a web section ready for display. Not the real host API. */
package com.atlassian.jira.plugin.webfragment.model;

public interface SimpleLinkSection
{
    String getId();

    String getLabel();

    String getTitle();
}
