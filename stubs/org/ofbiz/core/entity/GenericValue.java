/* Part of the host stand-in (stubs/): one row of the host's generic entity store, by field name. Not the real host API. */
package org.ofbiz.core.entity;

import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.HostOfBizStore;

public class GenericValue
{
    private final String entityName;
    private final Map<String, Object> fields;

    public GenericValue(String entityName, Map<String, ?> fields)
    {
        this.entityName = entityName;
        this.fields = new LinkedHashMap<>(fields);
    }

    /**
     * A name the entity does not have gives null here; OFBiz throws IllegalArgumentException.
     */
    public Object get(String name)
    {
        return fields.get(name);
    }

    public String getString(String name)
    {
        Object value = fields.get(name);
        return value == null ? null : value.toString();
    }

    public void setString(String name, String value)
    {
        fields.put(name, value);
    }

    /** Writes the fields to the stored row with this value's id. */
    public void store() throws GenericEntityException
    {
        try
        {
            HostOfBizStore.store(entityName, fields);
        }
        catch (SQLException e)
        {
            throw new GenericEntityException("Could not store " + entityName + " " + fields, e);
        }
    }
}
