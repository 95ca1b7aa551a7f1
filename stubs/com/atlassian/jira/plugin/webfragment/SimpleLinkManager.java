/* Part of the host stand-in (stubs/): the displayable links of the web fragments. Not the real host API. */
package com.atlassian.jira.plugin.webfragment;

import java.util.List;

import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.plugin.webfragment.model.SimpleLink;
import com.atlassian.jira.user.ApplicationUser;

public interface SimpleLinkManager
{
    /** The section's web items that pass their conditions and the links of its link factories, by weight. */
    List<SimpleLink> getLinksForSection(String section, ApplicationUser user, JiraHelper helper);

}
