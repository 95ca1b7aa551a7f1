/* Part of the host stand-in (stubs/): the REST (JSON) form of a SimpleLink. Not the real host API. */
package com.atlassian.jira.rest.v2.common;

import javax.xml.bind.annotation.XmlElement;

import com.atlassian.jira.plugin.webfragment.model.SimpleLink;

public class SimpleLinkBean
{
    @XmlElement
    private String id;
    @XmlElement
    private String styleClass;
    @XmlElement
    private String iconUrl;
    @XmlElement
    private String label;
    @XmlElement
    private String title;
    @XmlElement
    private String href;

    public SimpleLinkBean(SimpleLink link)
    {
        this.id = link.getId();
        this.styleClass = link.getStyleClass();
        this.iconUrl = link.getIconUrl();
        this.label = link.getLabel();
        this.title = link.getTitle();
        this.href = link.getUrl();
    }
}
