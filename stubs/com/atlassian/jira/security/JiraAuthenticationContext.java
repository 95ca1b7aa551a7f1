/* Part of the host stand-in (stubs/): who the current request's user is, and the texts of the host's locale. Not the real host API. */
package com.atlassian.jira.security;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;

public interface JiraAuthenticationContext
{
    /** The signed-in user, or null for an anonymous request. */
    ApplicationUser getUser();

    /** Same as {@link #getUser()}. */
    ApplicationUser getLoggedInUser();

    I18nHelper getI18nHelper();
}
