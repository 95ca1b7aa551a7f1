/* Part of the host stand-in (stubs/): gives the web items of a section that may be shown. Not the real host API. */
package com.atlassian.plugin.web;

import java.util.List;
import java.util.Map;

import com.atlassian.plugin.web.descriptors.WebItemModuleDescriptor;

public interface WebInterfaceManager
{
    /** The web items of the section whose conditions pass for the context, by ascending weight. */
    List<WebItemModuleDescriptor> getDisplayableItems(String section, Map<String, Object> context);
}
