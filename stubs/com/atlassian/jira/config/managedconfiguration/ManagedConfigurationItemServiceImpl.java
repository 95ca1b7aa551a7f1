/*
 * Part of the host stand-in (stubs/): ManagedConfigurationItemService keeping the items by item id in the host database
 * (table HOST_MANAGED_ITEM), so a lock survives a restart. Not the real host API.
 */
package com.atlassian.jira.config.managedconfiguration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import com.atlassian.jira.issue.fields.CustomField;

import standin.HostDatabase;

public class ManagedConfigurationItemServiceImpl implements ManagedConfigurationItemService
{
    public ManagedConfigurationItemServiceImpl() throws SQLException
    {
        try (Connection connection = HostDatabase.getConnection();
             Statement statement = connection.createStatement())
        {
            statement.execute("CREATE TABLE IF NOT EXISTS HOST_MANAGED_ITEM (ITEM_ID VARCHAR(255) NOT NULL PRIMARY KEY, "
                    + "MANAGED BOOLEAN NOT NULL, ACCESS_LEVEL VARCHAR(31) NOT NULL)");
        }
    }

    @Override
    public ManagedConfigurationItem getManagedCustomField(CustomField customField)
    {
        String itemId = customField.getId();
        try (Connection connection = HostDatabase.getConnection();
             PreparedStatement statement = connection.prepareStatement(
                     "SELECT MANAGED, ACCESS_LEVEL FROM HOST_MANAGED_ITEM WHERE ITEM_ID = ?"))
        {
            statement.setString(1, itemId);
            try (ResultSet rows = statement.executeQuery())
            {
                return rows.next()
                        ? new ManagedConfigurationItem(itemId, rows.getBoolean(1), ConfigurationItemAccessLevel.valueOf(rows.getString(2)))
                        : new ManagedConfigurationItem(itemId, false, ConfigurationItemAccessLevel.ADMIN);
            }
        }
        catch (SQLException e)
        {
            throw new IllegalStateException("Could not read managed item " + itemId, e);
        }
    }

    /**
     * Hands back the stored item itself and throws IllegalStateException when the write fails,
     * whereas Jira's method of this name returns a ServiceOutcome wrapping the item.
     */
    @Override
    public ManagedConfigurationItem updateManagedConfigurationItem(ManagedConfigurationItem item)
    {
        try (Connection connection = HostDatabase.getConnection();
             PreparedStatement statement = connection.prepareStatement(
                     "MERGE INTO HOST_MANAGED_ITEM (ITEM_ID, MANAGED, ACCESS_LEVEL) KEY (ITEM_ID) VALUES (?, ?, ?)"))
        {
            statement.setString(1, item.getItemId());
            statement.setBoolean(2, item.isManaged());
            statement.setString(3, item.getConfigurationItemAccessLevel().name());
            statement.executeUpdate();
        }
        catch (SQLException e)
        {
            throw new IllegalStateException("Could not store managed item " + item.getItemId(), e);
        }
        return item;
    }
}
