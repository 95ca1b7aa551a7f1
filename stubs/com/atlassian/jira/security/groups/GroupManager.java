/* Part of the host stand-in (stubs/): the host's groups and their members. Not the real host API. */
package com.atlassian.jira.security.groups;

import java.util.Collection;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.user.ApplicationUser;

public interface GroupManager
{
    boolean isUserInGroup(ApplicationUser user, String groupName);

    Collection<String> getGroupNamesForUser(ApplicationUser user);

    boolean groupExists(String groupName);

    /** The group of that name (any case), or null. */
    Group getGroup(String groupName);

    Collection<ApplicationUser> getUsersInGroup(String groupName);
}
