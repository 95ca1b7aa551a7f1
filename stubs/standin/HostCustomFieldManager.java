/*
 * Part of the host stand-in (stubs/): the custom-field manager and input helper. Fields are kept in the host database
 * (table HOST_CUSTOM_FIELD), their values per issue in the host data. Not the real host API.
 */
package standin;

import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.context.JiraContextNode;
import com.atlassian.jira.issue.customfields.CustomFieldSearcher;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.customfields.searchers.transformer.CustomFieldInputHelper;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.user.ApplicationUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;
import org.ofbiz.core.entity.GenericEntityException;

public class HostCustomFieldManager implements CustomFieldManager, CustomFieldInputHelper
{
    private final Map<Long, HostCustomField> fields = new LinkedHashMap<>();
    private final Map<String, Object> modules = new HashMap<>();
    private boolean loaded;

    public HostCustomFieldManager() throws SQLException
    {
        HostDatabase.execute("CREATE TABLE IF NOT EXISTS HOST_CUSTOM_FIELD (ID BIGINT PRIMARY KEY, NAME VARCHAR(255), "
                + "DESCRIPTION VARCHAR(4000), TYPE_KEY VARCHAR(255), SEARCHER_KEY VARCHAR(255))");
    }

    /**
     * Every field applies to all issues: the global context is the only context of this host, and the plug-in
     * creates its field for all issue types.
     */
    @Override
    public synchronized CustomField createCustomField(String name, String description, CustomFieldType fieldType,
            CustomFieldSearcher searcher, List<JiraContextNode> contexts, List<IssueType> issueTypes) throws GenericEntityException
    {
        // The contexts and issue-type lists are never read here, so no field configuration scheme
        // is made from them as real Jira does.
        loadIfNeeded();
        long id = HostData.get().nextId();
        String searcherKey = searcher == null ? null : searcher.getKey();
        try (Connection connection = HostDatabase.getConnection();
                PreparedStatement insert = connection.prepareStatement(
                        "INSERT INTO HOST_CUSTOM_FIELD (ID, NAME, DESCRIPTION, TYPE_KEY, SEARCHER_KEY) VALUES (?, ?, ?, ?, ?)"))
        {
            insert.setLong(1, id);
            insert.setString(2, name);
            insert.setString(3, description);
            insert.setString(4, fieldType.getKey());
            insert.setString(5, searcherKey);
            insert.executeUpdate();
        }
        catch (SQLException e)
        {
            throw new GenericEntityException("Cannot create custom field '" + name + "'", e);
        }
        HostCustomField field = new HostCustomField(this, id, name, description, fieldType.getKey(), searcherKey);
        fields.put(id, field);
        return field;
    }

    @Override
    public synchronized CustomField getCustomFieldObject(Long id)
    {
        loadIfNeeded();
        return fields.get(id);
    }

    @Override
    public synchronized Collection<CustomField> getCustomFieldObjects()
    {
        loadIfNeeded();
        return new ArrayList<>(fields.values());
    }

    @Override
    public CustomFieldType getCustomFieldType(String key)
    {
        return (CustomFieldType) module("customfield-type", key);
    }

    @Override
    public CustomFieldSearcher getCustomFieldSearcher(String key)
    {
        return (CustomFieldSearcher) module("customfield-searcher", key);
    }

    @Override
    public synchronized void updateCustomField(Long id, String name, String description, CustomFieldSearcher searcher)
    {
        HostCustomField field = (HostCustomField) getCustomFieldObject(id);
        if (field == null)
        {
            throw new IllegalArgumentException("No custom field with id " + id);
        }
        String searcherKey = searcher == null ? null : searcher.getKey();
        try (Connection connection = HostDatabase.getConnection();
                PreparedStatement update = connection.prepareStatement(
                        "UPDATE HOST_CUSTOM_FIELD SET NAME = ?, DESCRIPTION = ?, SEARCHER_KEY = ? WHERE ID = ?"))
        {
            update.setString(1, name);
            update.setString(2, description);
            update.setString(3, searcherKey);
            update.setLong(4, id);
            update.executeUpdate();
        }
        catch (SQLException e)
        {
            throw new IllegalStateException("Cannot update custom field " + id, e);
        }
        field.update(name, description, searcherKey);
    }

    @Override
    public synchronized void refresh()
    {
        loaded = false;
        loadIfNeeded();
    }

    private void loadIfNeeded()
    {
        if (loaded)
        {
            return;
        }
        Map<Long, HostCustomField> read = new LinkedHashMap<>();
        try (Connection connection = HostDatabase.getConnection();
                Statement select = connection.createStatement();
                ResultSet rows = select.executeQuery("SELECT ID, NAME, DESCRIPTION, TYPE_KEY, SEARCHER_KEY FROM HOST_CUSTOM_FIELD ORDER BY ID"))
        {
            while (rows.next())
            {
                long id = rows.getLong(1);
                read.put(id, new HostCustomField(this, id, rows.getString(2), rows.getString(3), rows.getString(4), rows.getString(5)));
            }
        }
        catch (SQLException e)
        {
            throw new IllegalStateException("Cannot read the custom fields", e);
        }
        fields.clear();
        fields.putAll(read);
        // ids handed out after a restart must not repeat the stored ones
        fields.keySet().forEach(id -> HostData.get().sequence.accumulateAndGet(id, Math::max));
        loaded = true;
    }

    /**
     * The field's name when no other field has it, else its primary clause name: what the host's custom-field input
     * helper answers.
     */
    @Override
    public String getUniqueClauseNameForCustomField(ApplicationUser user, String primaryName, String fieldName)
    {
        return getCustomFieldObjects().stream().filter(f -> f.getName().equalsIgnoreCase(fieldName)).count() == 1 ? fieldName : primaryName;
    }

    /** The plug-in's object for the module of that kind with the complete key "pluginKey:moduleKey", made once; or null. */
    private synchronized Object module(String kind, String completeKey)
    {
        Element element = PluginXml.get().module(kind, completeKey);
        if (element == null)
        {
            return null;
        }
        return modules.computeIfAbsent(completeKey, key -> {
            Object module = HostModuleFactory.createPluginObject(element.attributeValue("class"));
            if (module instanceof CustomFieldType)
            {
                ((CustomFieldType) module).init(() -> key);
            }
            else
            {
                ((CustomFieldSearcher) module).init(new HostSearcherModule(key));
            }
            return module;
        });
    }
}
