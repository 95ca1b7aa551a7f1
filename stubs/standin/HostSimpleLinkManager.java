/* Part of the host stand-in (stubs/): the host's simple-link manager over the plug-in's web fragments. Not the real host API. */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.atlassian.jira.plugin.webfragment.SimpleLinkManager;
import com.atlassian.jira.plugin.webfragment.descriptors.SimpleLinkFactoryModuleDescriptor;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.plugin.webfragment.model.SimpleLink;
import com.atlassian.jira.plugin.webfragment.model.SimpleLinkImpl;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.web.descriptors.WebItemModuleDescriptor;
import com.atlassian.plugin.web.model.WebLabel;

public class HostSimpleLinkManager implements SimpleLinkManager
{
    private final JiraAuthenticationContext authenticationContext;

    public HostSimpleLinkManager(JiraAuthenticationContext authenticationContext)
    {
        this.authenticationContext = authenticationContext;
    }

    @Override
    public List<SimpleLink> getLinksForSection(String section, ApplicationUser user, JiraHelper helper)
    {
        Map<String, Object> context = context(user, helper);
        List<WebItemModuleDescriptor> items = WebFragments.get().displayableItems(section, context);
        List<SimpleLinkFactoryModuleDescriptor> factories = WebFragments.get().factories(section, context);
        String contextPath = helper.getRequest() == null ? "" : helper.getRequest().getContextPath();
        List<SimpleLink> links = new ArrayList<>();
        int factoryIndex = 0;
        for (WebItemModuleDescriptor item : items)
        {
            for (; factoryIndex < factories.size() && factories.get(factoryIndex).getOrder() < item.getWeight(); factoryIndex++)
            {
                links.addAll(factories.get(factoryIndex).getModule().getLinks(user, context));
            }
            String label = text(item.getWebLabel());
            String title = item.getTooltip() == null ? label : text(item.getTooltip());
            String url = item.getLink() == null ? null : contextPath + item.getLink().getRenderedUrl(context);
            // The icon URL is always null here, whereas Jira renders it from the web item's icon
            // when the item has one.
            links.add(new SimpleLinkImpl(item.getLink() == null ? item.getKey() : item.getLink().getId(), label, title, null,
                    item.getStyleClass(), item.getParams(), url, item.getLink() == null ? null : item.getLink().getAccessKey(context)));
        }
        for (; factoryIndex < factories.size(); factoryIndex++)
        {
            links.addAll(factories.get(factoryIndex).getModule().getLinks(user, context));
        }
        return links;
    }

    private static Map<String, Object> context(ApplicationUser user, JiraHelper helper)
    {
        Map<String, Object> context = new HashMap<>(helper.getContextParams());
        context.put("user", user);
        return context;
    }

    private String text(WebLabel label)
    {
        // Only the label's key is translated, so the label's parameters are never filled in.
        // Jira's displayable label substitutes them from the request and context.
        return label == null || label.getKey() == null ? null : authenticationContext.getI18nHelper().getText(label.getKey());
    }
}
