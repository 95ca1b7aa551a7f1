/* Part of the host stand-in (stubs/): a web-item module (label, link, style, params) of a section. Not the real host API. */
package com.atlassian.plugin.web.descriptors;

import java.util.Map;

import com.atlassian.plugin.web.model.WebLabel;
import com.atlassian.plugin.web.model.WebLink;

public interface WebItemModuleDescriptor
{
    String getKey();

    int getWeight();

    WebLabel getWebLabel();

    /** The tooltip label, or null when the item has none. */
    WebLabel getTooltip();

    WebLink getLink();

    String getStyleClass();

    /** The item's own params. */
    Map<String, String> getParams();
}
