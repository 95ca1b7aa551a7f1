/*
 * Builds view data for host pages. Web items displayable at a section or location become
 * SimpleLink lists with translated labels and URLs prefixed by the request's context path. Web
 * panels are rendered into one HTML string, and a template context gets the current username. Each
 * method that needs the request makes a fresh JiraHelper around the request bound to the current
 * thread, so results follow whichever request is being served. Subclasses supply the collaborators
 * through the constructor and call the protected methods, while titledById reworks links that are
 * already built.
 */
package com.pridedor.accounts.view;

import com.atlassian.jira.plugin.webfragment.SimpleLinkManager;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.plugin.webfragment.model.SimpleLink;
import com.atlassian.jira.plugin.webfragment.model.SimpleLinkImpl;
import com.atlassian.jira.web.ExecutingHttpRequest;
import com.atlassian.plugin.web.WebInterfaceManager;
import com.atlassian.plugin.web.descriptors.WebItemModuleDescriptor;
import com.atlassian.plugin.web.model.WebPanel;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserAuthenticationContext;
import com.pridedor.platform.jira.user.JiraUserUtils;

import java.util.List;
import java.util.Map;

public abstract class AbstractViewHelper
{
    private final UserAuthenticationContext authenticationContext;
    private final WebInterfaceManager webInterfaceManager;
    private final SimpleLinkManager linkManager;
    private final I18nResources i18nResources;

    protected AbstractViewHelper(final UserAuthenticationContext authenticationContext, final WebInterfaceManager webInterfaceManager,
            final SimpleLinkManager linkManager, final I18nResources i18nResources)
    {
        this.authenticationContext = authenticationContext;
        this.webInterfaceManager = webInterfaceManager;
        this.linkManager = linkManager;
        this.i18nResources = i18nResources;
    }

    /**
     * Uses the helper's own context params both to filter displayable items and to render each
     * URL. The translated label fills both the label and the title, and the icon URL is left null.
     * For example, with a context path of /jira, a rendered URL of /plugins/x becomes
     * /jira/plugins/x.
     */
    public List<SimpleLink> getLinksBySection(String section)
    {
        // One helper serves the whole loop, so the context path below comes from the same request
        // as the context params.
        final JiraHelper helper = getJiraHelper();
        final Map<String, Object> context = helper.getContextParams();
        final List<WebItemModuleDescriptor> descriptors = webInterfaceManager.getDisplayableItems(section, context);
        final List<SimpleLink> links = Lists.newArrayList();
        for (WebItemModuleDescriptor descriptor : descriptors)
        {
            final String url = descriptor.getLink().getRenderedUrl(context);
            final String label = i18nResources.getText(descriptor.getWebLabel().getKey());
            final SimpleLink link = new SimpleLinkImpl(descriptor.getLink().getId(), label, label, null, descriptor.getStyleClass(),
                    descriptor.getParams(), helper.getRequest().getContextPath() + url, descriptor.getLink().getAccessKey(context));
            links.add(link);
        }
        return links;
    }

    /**
     * Writes the key username into the map returned by the helper. The value is null when no user
     * is authenticated, so templates reading it must tolerate null.
     */
    protected Map<String, Object> getContext()
    {
        JiraHelper jiraHelper = getJiraHelper();
        Map<String, Object> context = jiraHelper.getContextParams();
        Optional<TempoUser> authenticatedUser = authenticationContext.findAuthenticatedUser();
        context.put("username", authenticatedUser.isPresent() ? authenticatedUser.get().getUsername() : null);
        return context;
    }

    /**
     * Does the same conversion as getLinksBySection but with the caller's context. Item conditions
     * and URL rendering therefore see anything the caller added, such as the username from
     * getContext. A new JiraHelper is made per item only to read the context path.
     */
    protected List<SimpleLink> getModes(final Map<String, Object> context, final String location)
    {
        final List<WebItemModuleDescriptor> descriptors = webInterfaceManager.getDisplayableItems(location, context);
        final List<SimpleLink> links = Lists.newArrayList();
        for (WebItemModuleDescriptor descriptor : descriptors)
        {
            final String url = descriptor.getLink().getRenderedUrl(context);
            final String label = i18nResources.getText(descriptor.getWebLabel().getKey());
            final SimpleLink link = new SimpleLinkImpl(descriptor.getLink().getId(), label, label, null, descriptor.getStyleClass(),
                    descriptor.getParams(), getJiraHelper().getRequest().getContextPath() + url, descriptor.getLink().getAccessKey(context));
            links.add(link);
        }
        return links;
    }

    /**
     * Performs the same conversion as getModes, taking the section first and the context second.
     */
    protected List<SimpleLink> getConfigureLinks(final String section, final Map<String, Object> context)
    {
        final List<WebItemModuleDescriptor> descriptors = webInterfaceManager.getDisplayableItems(section, context);
        final List<SimpleLink> links = Lists.newArrayList();
        for (WebItemModuleDescriptor descriptor : descriptors)
        {
            final String url = descriptor.getLink().getRenderedUrl(context);
            final String label = i18nResources.getText(descriptor.getWebLabel().getKey());
            final SimpleLink link = new SimpleLinkImpl(descriptor.getLink().getId(), label, label, null, descriptor.getStyleClass(),
                    descriptor.getParams(), getJiraHelper().getRequest().getContextPath() + url, descriptor.getLink().getAccessKey(context));
            links.add(link);}
        return links;
    }


    /**
     * When no one is logged in, orNull hands null to the user conversion, and the link manager
     * filters with that result and a fresh helper.
     */
    protected List<SimpleLink> getLinksForSection(final String section)
    {
        return linkManager.getLinksForSection(
            section,
            JiraUserUtils.toApplicationUser(authenticationContext.findAuthenticatedUser().orNull()),
            getJiraHelper());
    }

    /**
     * The links retitled by their link id, which names a section or tab in the page's parameters.
     */
    protected static List<SimpleLink> titledById(final List<SimpleLink> links)
    {
        final List<SimpleLink> titled = Lists.newArrayList();
        for (SimpleLink link : links)
        {
            // Only the title changes: the link id becomes the third constructor argument, and
            // label, icon, style, params, URL and access key are copied over. An empty input gives
            // an empty list.
            titled.add(new SimpleLinkImpl(link.getId(), link.getLabel(), link.getId(), link.getIconUrl(), link.getStyleClass(),
                    link.getParams(), link.getUrl(), link.getAccessKey()));
        }
        return titled;
    }

    /**
     * The host's web panels displayable at the location, each rendered with the context.
     */
    protected String getPanelsHtml(final String location, final Map<String, Object> context)
    {
        // Panels are joined in the order the manager returns them, with no separator; when there
        // are no panels the result is an empty string.
        final StringBuilder html = new StringBuilder();
        for (WebPanel panel : webInterfaceManager.getDisplayableWebPanels(location, context))
        {
            html.append(panel.getHtml(context));
        }
        return html.toString();
    }

    /**
     * Wraps whatever request ExecutingHttpRequest holds for the current thread, so two calls in
     * the same request see the same request.
     */
    protected JiraHelper getJiraHelper()
    {
        return new JiraHelper(ExecutingHttpRequest.get());
    }
}
