/* Part of the host stand-in (stubs/): where the host database is; hands out JDBC connections to it. Not the real host. */
package standin;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

public final class HostDatabase
{
    private static volatile String url;
    private static volatile String user;
    private static volatile String password;

    private HostDatabase()
    {
    }

    public static void configure(String url, String user, String password)
    {
        HostDatabase.url = url;
        HostDatabase.user = user;
        HostDatabase.password = password;
    }

    /** A new connection (auto-commit on); the caller closes it. */
    public static Connection getConnection() throws SQLException
    {
        if (url == null)
        {
            throw new SQLException("The host database is not configured");
        }
        return DriverManager.getConnection(url, user, password);
    }

    /** Runs one statement, such as making a table that is missing, on a new connection. */
    public static void execute(String sql) throws SQLException
    {
        try (Connection connection = getConnection();
             Statement statement = connection.createStatement())
        {
            statement.execute(sql);
        }
    }
}
