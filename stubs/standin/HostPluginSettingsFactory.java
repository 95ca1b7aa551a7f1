/*
 * Part of the host stand-in (stubs/): plug-in settings kept in a table of the host database, so they
 * survive a restart. Values are strings. Not the real host.
 */
package standin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Objects;

import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;

public class HostPluginSettingsFactory implements PluginSettingsFactory
{
    public HostPluginSettingsFactory() throws SQLException
    {
        HostDatabase.execute("CREATE TABLE IF NOT EXISTS PLUGIN_SETTING (SETTINGS_KEY VARCHAR(255) NOT NULL, "
                + "NAME VARCHAR(255) NOT NULL, VAL CLOB, PRIMARY KEY (SETTINGS_KEY, NAME))");
    }

    /** A null key is the global namespace. */
    @Override
    public PluginSettings createSettingsForKey(String key)
    {
        return new Settings(Objects.toString(key, ""));
    }

    private static class Settings implements PluginSettings
    {
        private final String settingsKey;

        Settings(String settingsKey)
        {
            this.settingsKey = settingsKey;
        }

        @Override
        public Object get(String key)
        {
            try (Connection connection = HostDatabase.getConnection();
                 PreparedStatement statement = connection.prepareStatement(
                         "SELECT VAL FROM PLUGIN_SETTING WHERE SETTINGS_KEY = ? AND NAME = ?"))
            {
                statement.setString(1, settingsKey);
                statement.setString(2, key);
                try (ResultSet rows = statement.executeQuery())
                {
                    return rows.next() ? rows.getString(1) : null;
                }
            }
            catch (SQLException e)
            {
                throw new IllegalStateException("Could not read setting " + settingsKey + "/" + key, e);
            }
        }

        @Override
        public Object put(String key, Object value)
        {
            // Only String values (or null) get past this check. SAL's PluginSettings also accepts
            // List<String>, Map<String, String> and Properties values, which this stub rejects
            // with IllegalArgumentException.
            if (value != null && !(value instanceof String))
            {
                throw new IllegalArgumentException("Only String settings are stored, not " + value.getClass());
            }
            Object previous = get(key);
            try (Connection connection = HostDatabase.getConnection();
                 PreparedStatement statement = connection.prepareStatement(value == null
                         ? "DELETE FROM PLUGIN_SETTING WHERE SETTINGS_KEY = ? AND NAME = ?"
                         : "MERGE INTO PLUGIN_SETTING (SETTINGS_KEY, NAME, VAL) KEY (SETTINGS_KEY, NAME) VALUES (?, ?, ?)"))
            {
                statement.setString(1, settingsKey);
                statement.setString(2, key);
                if (value != null)
                {
                    statement.setString(3, (String) value);
                }
                statement.executeUpdate();
            }
            catch (SQLException e)
            {
                throw new IllegalStateException("Could not store setting " + settingsKey + "/" + key, e);
            }
            return previous;
        }
    }
}
