/*
 * Part of the host stand-in (stubs/): the tables behind the host's generic entity store (the property
 * entries and their typed values), in the host database; each table is created when missing. Not the real host.
 */
package standin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.core.entity.GenericValue;

import com.google.common.collect.ImmutableMap;

/**
 * Stores the host's property entities in the host database with plain JDBC: each call first
 * creates the entity's table when missing, then builds SQL from the field names, which must be
 * columns of one of the four known entities, and binds values as parameters.
 */
public final class HostOfBizStore
{
    private static final String ID = "id";

    /** Entity name -> field name -> column type. Every entity is keyed by "id". */
    private static final Map<String, Map<String, String>> ENTITIES = ImmutableMap.of(
            "OSPropertyEntry", ImmutableMap.of(ID, "BIGINT", "entityName", "VARCHAR(255)", "entityId", "BIGINT",
                    "propertyKey", "VARCHAR(255)", "type", "INT"),
            "OSPropertyString", ImmutableMap.of(ID, "BIGINT", "value", "VARCHAR(255)"),
            "OSPropertyText", ImmutableMap.of(ID, "BIGINT", "value", "CLOB"),
            "OSPropertyNumber", ImmutableMap.of(ID, "BIGINT", "value", "BIGINT"));

    private HostOfBizStore()
    {
    }

    public static List<GenericValue> findByAnd(String entityName, Map<String, ?> fields, List<String> orderBy)
            throws SQLException
    {
        Map<String, String> columns = columns(entityName);
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(quote(entityName));
        List<Object> params = new ArrayList<>();
        String separator = " WHERE ";
        for (Map.Entry<String, ?> field : fields.entrySet())
        {
            sql.append(separator).append(column(columns, field.getKey()));
            if (field.getValue() == null)
            {
                sql.append(" IS NULL");
            }
            else
            {
                sql.append(" = ?");
                params.add(field.getValue());
            }
            separator = " AND ";
        }
        separator = " ORDER BY ";
        for (String field : orderBy == null ? List.<String>of() : orderBy)
        {
            sql.append(separator).append(column(columns, field));
            separator = ", ";
        }

        List<GenericValue> values = new ArrayList<>();
        try (Connection connection = HostDatabase.getConnection();
             PreparedStatement statement = prepare(connection, sql.toString(), params);
             ResultSet rows = statement.executeQuery())
        {
            while (rows.next())
            {
                Map<String, Object> row = new LinkedHashMap<>();
                for (Map.Entry<String, String> column : columns.entrySet())
                {
                    // Names are quoted in upper case, so rows are read by upper-case labels; CLOB
                    // columns are read as strings.
                    String label = column.getKey().toUpperCase();
                    row.put(column.getKey(), "CLOB".equals(column.getValue()) ? rows.getString(label) : rows.getObject(label));
                }
                values.add(new GenericValue(entityName, row));
            }
        }
        return values;
    }

    /** Inserts a row; a missing id is the highest stored id plus one. */
    public static synchronized GenericValue create(String entityName, Map<String, ?> fields) throws SQLException
    {
        Map<String, String> columns = columns(entityName);
        Map<String, Object> row = new LinkedHashMap<>(fields);
        try (Connection connection = HostDatabase.getConnection())
        {
            // Without an id the next is the table's largest id plus one, or 1 for an empty table;
            // the method is synchronized so two creates in this process do not take the same id.
            if (row.get(ID) == null)
            {
                try (Statement statement = connection.createStatement();
                     ResultSet max = statement.executeQuery("SELECT COALESCE(MAX(" + quote(ID) + "), 0) + 1 FROM " + quote(entityName)))
                {
                    max.next();
                    row.put(ID, max.getLong(1));
                }
            }
            insert(connection, entityName, columns, row);
        }
        return new GenericValue(entityName, row);
    }

    /** Updates the row with the fields' id, or inserts it when there is none. */
    public static synchronized void store(String entityName, Map<String, ?> fields) throws SQLException
    {
        Map<String, String> columns = columns(entityName);
        if (fields.get(ID) == null)
        {
            throw new SQLException("No " + ID + " to store " + entityName + " by");
        }
        StringBuilder sql = new StringBuilder("UPDATE ").append(quote(entityName));
        List<Object> params = new ArrayList<>();
        String separator = " SET ";
        for (Map.Entry<String, ?> field : fields.entrySet())
        {
            if (!ID.equals(field.getKey()))
            {
                sql.append(separator).append(column(columns, field.getKey())).append(" = ?");
                params.add(field.getValue());
                separator = ", ";
            }
        }
        try (Connection connection = HostDatabase.getConnection())
        {
            int updated = 0;
            if (!params.isEmpty())
            {
                sql.append(" WHERE ").append(quote(ID)).append(" = ?");
                params.add(fields.get(ID));
                try (PreparedStatement statement = prepare(connection, sql.toString(), params))
                {
                    updated = statement.executeUpdate();
                }
            }
            // When the update touched no row, or there was nothing to set, a row with that id is
            // inserted unless one already exists.
            if (updated == 0 && findByAnd(entityName, ImmutableMap.of(ID, fields.get(ID)), null).isEmpty())
            {
                insert(connection, entityName, columns, fields);
            }
        }
    }

    private static void insert(Connection connection, String entityName, Map<String, String> columns, Map<String, ?> fields)
            throws SQLException
    {
        List<String> names = new ArrayList<>();
        List<Object> params = new ArrayList<>();
        for (Map.Entry<String, ?> field : fields.entrySet())
        {
            names.add(column(columns, field.getKey()));
            params.add(field.getValue());
        }
        String sql = "INSERT INTO " + quote(entityName) + " (" + String.join(", ", names) + ") VALUES ("
                + String.join(", ", Collections.nCopies(names.size(), "?")) + ")";
        try (PreparedStatement statement = prepare(connection, sql, params))
        {
            statement.executeUpdate();
        }
    }

    private static PreparedStatement prepare(Connection connection, String sql, List<Object> params) throws SQLException
    {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < params.size(); i++)
        {
            statement.setObject(i + 1, params.get(i));
        }
        return statement;
    }

    /** The entity's columns; its table is created when missing. */
    private static Map<String, String> columns(String entityName) throws SQLException
    {
        Map<String, String> columns = ENTITIES.get(entityName);
        if (columns == null)
        {
            throw new IllegalArgumentException("Unknown entity " + entityName);
        }
        List<String> definitions = new ArrayList<>();
        for (Map.Entry<String, String> column : columns.entrySet())
        {
            definitions.add(quote(column.getKey()) + " " + column.getValue());
        }
        definitions.add("PRIMARY KEY (" + quote(ID) + ")");
        HostDatabase.execute("CREATE TABLE IF NOT EXISTS " + quote(entityName) + " (" + String.join(", ", definitions) + ")");
        return columns;
    }

    private static String column(Map<String, String> columns, String field)
    {
        if (!columns.containsKey(field))
        {
            throw new IllegalArgumentException("Unknown field " + field);
        }
        return quote(field);
    }

    private static String quote(String name)
    {
        return "\"" + name.toUpperCase() + "\"";
    }
}
