/* Part of the host stand-in (stubs/): connections to the host database (the one the entity store uses). Not the real host. */
package com.atlassian.jira.ofbiz;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Locale;

import standin.HostDatabase;

public class DefaultOfBizConnectionFactory implements OfBizConnectionFactory
{
    @Override
    public Connection getConnection() throws SQLException
    {
        return HostDatabase.getConnection();
    }

    /** Read from the database itself. */
    @Override
    public DatasourceInfo getDatasourceInfo()
    {
        try (Connection connection = getConnection())
        {
            // Lower-cases the database product name, not the host's configured field-type name.
            return new DatasourceInfo(connection.getMetaData().getDatabaseProductName().toLowerCase(Locale.ROOT),
                    connection.getSchema());
        }
        catch (SQLException e)
        {
            throw new IllegalStateException("Could not read the database description", e);
        }
    }
}
