/*
 * Part of the host stand-in (stubs/): GlobalPermissionManager. The grants (group name, permission key) are kept in the
 * host database (table HOST_GLOBAL_PERMISSION), which is made from the host data's groups when it is missing; the host
 * data's groups then hold what the table holds. Not the real host API.
 */
package com.atlassian.jira.security;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.user.ApplicationUser;

import standin.HostData;
import standin.HostDatabase;

public class GlobalPermissionManagerImpl implements GlobalPermissionManager
{
    private static final String TABLE = "HOST_GLOBAL_PERMISSION";

    public GlobalPermissionManagerImpl() throws SQLException
    {
        try (Connection connection = HostDatabase.getConnection())
        {
            boolean exists;
            try (ResultSet tables = connection.getMetaData().getTables(null, null, TABLE, null))
            {
                exists = tables.next();
            }
            if (!exists)
            {
                try (Statement statement = connection.createStatement())
                {
                    statement.execute("CREATE TABLE " + TABLE + " (GROUP_NAME VARCHAR(255) NOT NULL, "
                            + "PERMISSION_KEY VARCHAR(255) NOT NULL, PRIMARY KEY (GROUP_NAME, PERMISSION_KEY))");
                }
                for (HostData.GroupRec group : HostData.get().groups)
                {
                    for (String permission : group.globalPermissions)
                    {
                        write(connection, "INSERT INTO " + TABLE + " (GROUP_NAME, PERMISSION_KEY) VALUES (?, ?)", group.name, permission);
                    }
                }
                return;
            }
            for (HostData.GroupRec group : HostData.get().groups)
            {
                synchronized (group.globalPermissions)
                {
                    group.globalPermissions.clear();
                }
            }
            try (Statement statement = connection.createStatement();
                 ResultSet rows = statement.executeQuery("SELECT GROUP_NAME, PERMISSION_KEY FROM " + TABLE))
            {
                while (rows.next())
                {
                    HostData.GroupRec group = HostData.get().group(rows.getString(1));
                    if (group != null)
                    {
                        synchronized (group.globalPermissions)
                        {
                            group.globalPermissions.add(rows.getString(2));
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean hasPermission(GlobalPermissionKey permissionKey, ApplicationUser user)
    {
        // A null user always gives false in this stub, unlike Jira, where an anonymous user can
        // hold a global permission granted to everyone.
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
                store("MERGE INTO " + TABLE + " (GROUP_NAME, PERMISSION_KEY) KEY (GROUP_NAME, PERMISSION_KEY) VALUES (?, ?)",
                        group.name, permissionKey.getKey());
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
                store("DELETE FROM " + TABLE + " WHERE GROUP_NAME = ? AND PERMISSION_KEY = ?", group.name, permissionKey.getKey());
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

    private static void store(String sql, String groupName, String permissionKey)
    {
        try (Connection connection = HostDatabase.getConnection())
        {
            write(connection, sql, groupName, permissionKey);
        }
        catch (SQLException e)
        {
            throw new IllegalStateException("Could not store global permission " + permissionKey + " of " + groupName, e);
        }
    }

    private static void write(Connection connection, String sql, String groupName, String permissionKey) throws SQLException
    {
        try (PreparedStatement statement = connection.prepareStatement(sql))
        {
            statement.setString(1, groupName);
            statement.setString(2, permissionKey);
            statement.executeUpdate();
        }
    }
}
