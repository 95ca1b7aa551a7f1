/* Part of the host stand-in (stubs/): the generic entity store over tables of the host database. Not the real host. */
package com.atlassian.jira.ofbiz;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.ofbiz.core.entity.GenericValue;

import standin.HostOfBizStore;

public class OfBizDelegatorImpl implements OfBizDelegator
{
    @Override
    public GenericValue findByPrimaryKey(String entityName, Map<String, ?> primaryKey)
    {
        List<GenericValue> values = findByAnd(entityName, primaryKey, null);
        return values.isEmpty() ? null : values.get(0);
    }

    @Override
    public List<GenericValue> findByAnd(String entityName, Map<String, ?> fields, List<String> orderBy)
    {
        try
        {
            return HostOfBizStore.findByAnd(entityName, fields, orderBy);
        }
        catch (SQLException e)
        {
            throw new IllegalStateException("Could not read " + entityName + " " + fields, e);
        }
    }
}
