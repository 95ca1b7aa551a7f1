/*
 * Runs JDBC work on connections taken from the OfBiz connection factory. The central execute
 * method opens a connection, runs a DatabaseOperation and closes the connection afterwards. The
 * query and metadata helpers wrap their work as such operations.
 */
package com.pridedor.accounts.upgrade.util.db;

import com.atlassian.jira.ofbiz.OfBizConnectionFactory;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class DatabaseOperationTemplate {

    private final Logger log = Logger.getLogger(getClass());
    private final OfBizConnectionFactory connectionFactory;

    public DatabaseOperationTemplate(OfBizConnectionFactory connectionFactory) {
        this.connectionFactory = connectionFactory;
    }

    /**
     * Any exception, checked or not, is rethrown wrapped in a RuntimeException. The connection is
     * closed in finally, and a failure to close is only logged, so it never hides the operation's
     * own result or error.
     */
    public Object execute(DatabaseOperation databaseOperation) {
        Connection connection = null;
        try {
            connection = connectionFactory.getConnection();
            return databaseOperation.execute(connection);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            try {
                if (connection != null && !connection.isClosed()) {
                    connection.close();
                }
            } catch (SQLException e) {
                log.error("Could not close DB connection.", e);
            }
        }
    }

    /**
     * The query runs with no parameters. The handler must read everything it needs inside handle,
     * because the statement and its result set are closed once it returns.
     */
    public Object execute(final String query, final ResultSetHandler resultSetHandler) {
        return execute(new DatabaseOperation() {
            public Object execute(Connection connection) throws SQLException {
                PreparedStatement statement = null;
                try {
                    statement = connection.prepareStatement(query);
                    ResultSet resultSet = statement.executeQuery();
                    return resultSetHandler.handle(resultSet);
                } finally {
                    if (statement != null && !statement.isClosed()) {
                        statement.close();
                    }
                }
            }
        });
    }

    /**
     * The table name is passed unchanged to getTables with any catalog, schema and type. A
     * metadata SQLException gives false, not an exception.
     */
    public Boolean doesTableExist(final String tableName) {
        return (Boolean) execute(new DatabaseOperation() {
            @Override
            public Object execute(Connection connection) throws SQLException {
                try {
                    DatabaseMetaData metaData = connection.getMetaData();
                    try (ResultSet tables = metaData.getTables(null, null, tableName, null)) {
                        return tables.next();
                    }
                } catch (SQLException e) {
                    return false;
                }
            }
        });
    }

    /**
     * True when at least one column of that name exists in a table matching tableName. As with the
     * table check, a SQLException gives false.
     */
    public Boolean doesColumnExist(final String columnName, final String tableName) {
        return (Boolean) execute(new DatabaseOperation() {
            @Override
            public Object execute(Connection connection) throws SQLException {
                try {
                    DatabaseMetaData metaData = connection.getMetaData();
                    try (ResultSet columns = metaData.getColumns(null, null, tableName, columnName)) {
                        return columns.next();
                    }
                } catch (SQLException e) {
                    return false;
                }
            }
        });
    }
}
