/* Part of the host stand-in (stubs/): GlobalPermissionManager over the host data's groups. Not the real host API. */
package com.atlassian.jira.security;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.user.ApplicationUser;

import standin.HostData;

public class GlobalPermissionManagerImpl implements GlobalPermissionManager
{
    public GlobalPermissionManagerImpl()
    {
    }

    @Override
    public boolean hasPermission(GlobalPermissionKey permissionKey, ApplicationUser user)
    {
        return permissionKey != null && user != null && HostData.get().hasGlobalPermission(user.getName(), permissionKey.getKey());
    }

    @Override
    public void addPermission(GlobalPermissionKey permissionKey, String groupName)
    {
        HostData.GroupRec group = HostData.get().group(groupName);
        if (group == null)
        {
            return;
        }
        List<String> permissions = group.globalPermissions;
        synchronized (permissions)
        {
            if (!permissions.contains(permissionKey.getKey()))
            {
                permissions.add(permissionKey.getKey());
            }
        }
    }

    @Override
    public void removePermission(GlobalPermissionKey permissionKey, String groupName)
    {
        HostData.GroupRec group = HostData.get().group(groupName);
        if (group != null)
        {
            synchronized (group.globalPermissions)
            {
                group.globalPermissions.remove(permissionKey.getKey());
            }
        }
    }

    @Override
    public Collection<String> getGroupNamesWithPermission(GlobalPermissionKey permissionKey)
    {
        List<String> names = new ArrayList<>();
        for (HostData.GroupRec group : HostData.get().groups)
        {
            synchronized (group.globalPermissions)
            {
                if (group.globalPermissions.contains(permissionKey.getKey()))
                {
                    names.add(group.name);
                }
            }
        }
        return names;
    }
}
