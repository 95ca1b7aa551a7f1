/* Part of the host stand-in (stubs/): UserManager over the host data's users. Not the real host API. */
package com.atlassian.jira.user.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.atlassian.jira.user.ApplicationUser;

import standin.HostData;
import standin.HostUser;

public class UserManagerImpl implements UserManager
{
    @Override
    public ApplicationUser getUserByKey(String key)
    {
        // The key is the user name in lower case.
        return HostUser.of(key);
    }

    @Override
    public ApplicationUser getUserByName(String name)
    {
        return HostUser.of(name);
    }

    @Override
    public Collection<ApplicationUser> getAllUsers()
    {
        List<HostData.UserRec> users = HostData.get().users;
        List<ApplicationUser> result = new ArrayList<>();
        synchronized (users)
        {
            for (HostData.UserRec user : users)
            {
                result.add(new HostUser(user));
            }
        }
        return result;
    }
}
