/* Part of the host stand-in (stubs/): a web section ready for display. Not the real host API. */
package com.atlassian.jira.plugin.webfragment.model;

public class SimpleLinkSectionImpl implements SimpleLinkSection
{
    private final String id;
    private final String label;
    private final String title;

    public SimpleLinkSectionImpl(String id, String label, String title)
    {
        this.id = id;
        this.label = label;
        this.title = title;
    }

    @Override
    public String getId()
    {
        return id;
    }

    @Override
    public String getLabel()
    {
        return label;
    }

    @Override
    public String getTitle()
    {
        return title;
    }
}
