/*
 * Adapts the host's per-user translations to the plug-in's message interface.
 */
package com.pridedor.platform.jira.i18n;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.pridedor.platform.api.i18n.I18nResources;

import java.util.Locale;

/**
 * Answers messages from the host's i18n helper of the current request's user.
 */
public class JiraI18nResources implements I18nResources {

    private final JiraAuthenticationContext jiraAuthenticationContext;

    public JiraI18nResources(JiraAuthenticationContext jiraAuthenticationContext) {
        this.jiraAuthenticationContext = jiraAuthenticationContext;
    }

    /**
     * The helper is looked up again on each call rather than kept in a field, so text and locale
     * follow whoever is signed in for the current request, not the user present when this object
     * was built.
     */
    @Override
    public String getText(String key) {
        return jiraAuthenticationContext.getI18nHelper().getText(key);
    }

    @Override
    public String getText(String key, Object... args) {
        return jiraAuthenticationContext.getI18nHelper().getText(key, args);
    }

    @Override
    public Locale getLocale() {
        return jiraAuthenticationContext.getI18nHelper().getLocale();
    }
}
