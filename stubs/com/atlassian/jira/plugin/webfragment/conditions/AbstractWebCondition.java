/* Part of the host stand-in (stubs/): base of web conditions that decide by user and request. Not the real host API. */
package com.atlassian.jira.plugin.webfragment.conditions;

import java.util.Map;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.ExecutingHttpRequest;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.web.Condition;

public abstract class AbstractWebCondition implements Condition
{
    @Override
    public void init(Map<String, String> params) throws PluginParseException
    {
    }

    /**
     * Decides for the context's "user" (else the signed-in user) and the context's "helper" (else a helper of
     * the executing request).
     */
    @Override
    public boolean shouldDisplay(Map<String, Object> context)
    {
        Object user = context.get("user");
        ApplicationUser applicationUser = user instanceof ApplicationUser ? (ApplicationUser) user
                : ComponentAccessor.getComponent(JiraAuthenticationContext.class).getLoggedInUser();
        Object helper = context.get("helper");
        JiraHelper jiraHelper = helper instanceof JiraHelper ? (JiraHelper) helper : new JiraHelper(ExecutingHttpRequest.get());
        return shouldDisplay(applicationUser, jiraHelper);
    }

    public abstract boolean shouldDisplay(ApplicationUser user, JiraHelper jiraHelper);
}
