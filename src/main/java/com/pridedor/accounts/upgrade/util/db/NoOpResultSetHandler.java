/*
 * Handler that ignores the rows entirely and returns true after any query.
 */
package com.pridedor.accounts.upgrade.util.db;

import java.sql.ResultSet;
import java.sql.SQLException;

public class NoOpResultSetHandler implements ResultSetHandler {

    public Object handle(ResultSet resultSet) throws SQLException {
        return true;
    }
}
