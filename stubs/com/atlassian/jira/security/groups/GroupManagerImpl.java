/* Part of the host stand-in (stubs/): GroupManager over the host data's groups and users. Not the real host API. */
package com.atlassian.jira.security.groups;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.user.ApplicationUser;

import standin.HostData;
import standin.HostUser;

public class GroupManagerImpl implements GroupManager
{
    @Override
    public boolean isUserInGroup(ApplicationUser user, String groupName)
    {
        return user != null && groupName != null && HostData.get().isInGroup(user.getName(), groupName);
    }

    @Override
    public Collection<String> getGroupNamesForUser(ApplicationUser user)
    {
        HostData.UserRec rec = user == null ? null : HostData.get().user(user.getName());
        return rec == null ? new ArrayList<>() : new ArrayList<>(rec.groups);
    }

    @Override
    public boolean groupExists(String groupName)
    {
        return HostData.get().group(groupName) != null;
    }

    @Override
    public Group getGroup(String groupName)
    {
        HostData.GroupRec rec = HostData.get().group(groupName);
        return rec == null ? null : new HostGroup(rec.name);
    }

    @Override
    public Collection<ApplicationUser> getUsersInGroup(String groupName)
    {
        List<ApplicationUser> members = new ArrayList<>();
        HostData data = HostData.get();
        synchronized (data.users)
        {
            for (HostData.UserRec user : data.users)
            {
                if (data.isInGroup(user.name, groupName))
                {
                    members.add(new HostUser(user));
                }
            }
        }
        return members;
    }

    private static final class HostGroup implements Group
    {
        private final String name;

        HostGroup(String name)
        {
            this.name = name;
        }

        @Override
        public String getName()
        {
            return name;
        }
    }
}
