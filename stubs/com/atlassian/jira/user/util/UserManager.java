/* Part of the host stand-in (stubs/): finds the host's users. Not the real host API. */
package com.atlassian.jira.user.util;

import java.util.Collection;

import com.atlassian.jira.user.ApplicationUser;

public interface UserManager
{
    /** The user of that key, or null. */
    ApplicationUser getUserByKey(String key);

    /** The user of that name (any case), or null. */
    ApplicationUser getUserByName(String name);

    Collection<ApplicationUser> getAllUsers();
}
