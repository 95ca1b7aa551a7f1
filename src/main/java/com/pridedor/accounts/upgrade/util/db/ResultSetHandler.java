/*
 * Callback that converts a query's open result set into one result object.
 */
package com.pridedor.accounts.upgrade.util.db;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface ResultSetHandler {
    public Object handle(ResultSet resultSet) throws SQLException;
}
