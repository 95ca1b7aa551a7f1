/* Part of the host stand-in (stubs/): a user of the host. Not the real host API. */
package com.atlassian.jira.user;

public interface ApplicationUser
{
    /** The user's key; in this host the user name in lower case. */
    String getKey();

    String getUsername();

    String getName();

    String getDisplayName();

    boolean isActive();
}
