/* Part of the host stand-in (stubs/): fired after a user's profile was changed. Not the real host API. */
package com.atlassian.jira.event.user;

import com.atlassian.jira.user.ApplicationUser;

public class UserProfileUpdatedEvent
{
    private final ApplicationUser user;

    /** @param user the user whose profile changed */
    public UserProfileUpdatedEvent(ApplicationUser user)
    {
        this.user = user;
    }

    public String getUsername()
    {
        return user.getUsername();
    }
}
