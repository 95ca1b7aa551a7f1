/*
 * Callback that performs work on a borrowed JDBC connection.
 */
package com.pridedor.accounts.upgrade.util.db;

import java.sql.Connection;
import java.sql.SQLException;

public interface DatabaseOperation {
    public Object execute(Connection connection) throws SQLException;
}
