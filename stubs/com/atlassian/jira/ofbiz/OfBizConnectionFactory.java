/* Part of the host stand-in (stubs/): hands out connections to the host database. Not the real host API. */
package com.atlassian.jira.ofbiz;

import java.sql.Connection;
import java.sql.SQLException;

public interface OfBizConnectionFactory
{
    /** A new connection; the caller closes it. */
    Connection getConnection() throws SQLException;

    DatasourceInfo getDatasourceInfo();
}
