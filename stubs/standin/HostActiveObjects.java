/*
 * Part of the host stand-in (stubs/): the host's entity store for the plug-in, an ActiveObjects
 * EntityManager over the host database. Not the real host.
 */
package standin;

import java.sql.SQLException;

import com.atlassian.activeobjects.external.ActiveObjects;

import net.java.ao.DBParam;
import net.java.ao.EntityManager;
import net.java.ao.EntityStreamCallback;
import net.java.ao.Query;
import net.java.ao.RawEntity;
import net.java.ao.atlassian.AtlassianFieldNameConverter;
import net.java.ao.atlassian.AtlassianTableNameConverter;
import net.java.ao.builder.EntityManagerBuilder;

public class HostActiveObjects implements ActiveObjects
{
    /** Every table of the plug-in is named AO_ACCT_<ENTITY TABLE>. */
    private static final String TABLE_PREFIX = "AO_ACCT";

    private final EntityManager entityManager;

    private HostActiveObjects(EntityManager entityManager)
    {
        this.entityManager = entityManager;
    }

    /** Opens the store over the given database and creates or updates the tables of the given entities; other tables are left alone. */
    @SafeVarargs
    public static HostActiveObjects open(String jdbcUrl, String user, String password, Class<? extends RawEntity<?>>... entities)
            throws SQLException
    {
        // Real ActiveObjects derives each plug-in's table prefix from a hash of the plug-in key;
        // here every table gets the fixed prefix, so AO_ACCT_ plus the entity's table name.
        EntityManager entityManager = EntityManagerBuilder.url(jdbcUrl)
                .username(user)
                .password(password)
                .auto()
                .tableNameConverter(new AtlassianTableNameConverter(name -> TABLE_PREFIX + "_" + name))
                .fieldNameConverter(new AtlassianFieldNameConverter())
                .schemaConfiguration((table, caseSensitive) -> table.toUpperCase().startsWith(TABLE_PREFIX + "_"))
                .build();
        entityManager.migrate(entities);
        return new HostActiveObjects(entityManager);
    }

    public EntityManager getEntityManager()
    {
        return entityManager;
    }

    @Override
    public <T extends RawEntity<K>, K> T create(Class<T> type, DBParam... params)
    {
        return call(() -> entityManager.create(type, params));
    }

    @Override
    public <T extends RawEntity<K>, K> T get(Class<T> type, K key)
    {
        return call(() -> entityManager.get(type, key));
    }

    @Override
    public <T extends RawEntity<K>, K> T[] find(Class<T> type)
    {
        return call(() -> entityManager.find(type));
    }

    @Override
    public <T extends RawEntity<K>, K> T[] find(Class<T> type, Query query)
    {
        return call(() -> entityManager.find(type, query));
    }

    @Override
    public <T extends RawEntity<K>, K> T[] find(Class<T> type, String criteria, Object... parameters)
    {
        return call(() -> entityManager.find(type, criteria, parameters));
    }

    @Override
    public <K> int count(Class<? extends RawEntity<K>> type)
    {
        return call(() -> entityManager.count(type));
    }

    @Override
    public <K> int count(Class<? extends RawEntity<K>> type, Query query)
    {
        return call(() -> entityManager.count(type, query));
    }

    @Override
    public void delete(RawEntity<?>... entities)
    {
        call(() -> {
            entityManager.delete(entities);
            return null;
        });
    }

    @Override
    public <T extends RawEntity<K>, K> void stream(Class<T> type, EntityStreamCallback<T, K> callback)
    {
        call(() -> {
            entityManager.stream(type, callback);
            return null;
        });
    }

    @Override
    public <T extends RawEntity<K>, K> void stream(Class<T> type, Query query, EntityStreamCallback<T, K> callback)
    {
        call(() -> {
            entityManager.stream(type, query, callback);
            return null;
        });
    }

    /** The entity manager's call; its SQLException is thrown as an IllegalStateException. */
    private static <T> T call(SqlCall<T> call)
    {
        try
        {
            return call.run();
        }
        catch (SQLException e)
        {
            // Real ActiveObjects reports a failed SQL call as its own ActiveObjectsSqlException;
            // here the SQLException is wrapped in an IllegalStateException instead.
            throw new IllegalStateException(e);
        }
    }

    private interface SqlCall<T>
    {
        T run() throws SQLException;
    }
}
