/* Part of the host stand-in (stubs/): JiraAuthenticationContext answering with the user the host signed in on this request. Not the real host API. */
package com.atlassian.jira.security;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;

import standin.HostData;
import standin.HostUser;

public class JiraAuthenticationContextImpl implements JiraAuthenticationContext
{
    private final I18nHelper i18nHelper;

    public JiraAuthenticationContextImpl(I18nHelper i18nHelper)
    {
        this.i18nHelper = i18nHelper;
    }

    @Override
    public ApplicationUser getUser()
    {
        String name = HostData.signedInUser();
        return name == null ? null : HostUser.of(name);
    }

    @Override
    public ApplicationUser getLoggedInUser()
    {
        return getUser();
    }

    @Override
    public I18nHelper getI18nHelper()
    {
        return i18nHelper;
    }
}
