/* Part of the host stand-in (stubs/): helpers over the host's generic entity store. Not the real host API. */
package com.atlassian.core.ofbiz.util;

import java.sql.SQLException;
import java.util.Map;

import org.ofbiz.core.entity.GenericEntityException;
import org.ofbiz.core.entity.GenericValue;

import standin.HostOfBizStore;

public final class EntityUtils
{
    private EntityUtils()
    {
    }

    /** Inserts a row of the entity with the given fields (and a new id unless one is given) and returns it. */
    public static GenericValue createValue(String entityName, Map<String, ?> fields) throws GenericEntityException
    {
        try
        {
            return HostOfBizStore.create(entityName, fields);
        }
        catch (SQLException e)
        {
            throw new GenericEntityException("Could not create " + entityName + " " + fields, e);
        }
    }
}
