/* Part of the host stand-in (stubs/): gives the web items of a section and the web panels of a location that may be shown. Not the real host API. */
package com.atlassian.plugin.web;

import java.util.List;
import java.util.Map;

import com.atlassian.plugin.web.descriptors.WebItemModuleDescriptor;
import com.atlassian.plugin.web.model.WebPanel;

public interface WebInterfaceManager
{
    /** The web items of the section whose conditions pass for the context, by ascending weight. */
    List<WebItemModuleDescriptor> getDisplayableItems(String section, Map<String, Object> context);

    /** The web panels of the location whose conditions pass for the context, by ascending weight. */
    List<WebPanel> getDisplayableWebPanels(String location, Map<String, Object> context);
}
