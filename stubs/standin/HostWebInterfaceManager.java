/* Part of the host stand-in (stubs/): the host's web-interface manager over the plug-in's web fragments. Not the real host API. */
package standin;

import java.util.List;
import java.util.Map;

import com.atlassian.plugin.web.WebInterfaceManager;
import com.atlassian.plugin.web.descriptors.WebItemModuleDescriptor;
import com.atlassian.plugin.web.model.WebPanel;

public class HostWebInterfaceManager implements WebInterfaceManager
{
    @Override
    public List<WebItemModuleDescriptor> getDisplayableItems(String section, Map<String, Object> context)
    {
        return WebFragments.get().displayableItems(section, context);
    }

    @Override
    public List<WebPanel> getDisplayableWebPanels(String location, Map<String, Object> context)
    {
        return WebFragments.get().displayablePanels(location, context);
    }
}
