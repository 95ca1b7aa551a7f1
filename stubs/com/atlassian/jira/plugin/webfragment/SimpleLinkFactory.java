/* Part of the host stand-in (stubs/): a plug-in class that makes the links of a section at display time. Not the real host API. */
package com.atlassian.jira.plugin.webfragment;

import java.util.List;
import java.util.Map;

import com.atlassian.jira.plugin.webfragment.descriptors.SimpleLinkFactoryModuleDescriptor;
import com.atlassian.jira.plugin.webfragment.model.SimpleLink;
import com.atlassian.jira.user.ApplicationUser;

public interface SimpleLinkFactory
{
    /** Called once with the factory's descriptor after it is created. */
    void init(SimpleLinkFactoryModuleDescriptor descriptor);

    List<SimpleLink> getLinks(ApplicationUser user, Map<String, Object> context);
}
