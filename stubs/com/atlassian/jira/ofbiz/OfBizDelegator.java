/* Part of the host stand-in (stubs/): reads rows of the host's generic entity store. Not the real host API. */
package com.atlassian.jira.ofbiz;

import java.util.List;
import java.util.Map;

import org.ofbiz.core.entity.GenericValue;

public interface OfBizDelegator
{
    GenericValue findByPrimaryKey(String entityName, Map<String, ?> primaryKey);

    List<GenericValue> findByAnd(String entityName, Map<String, ?> fields, List<String> orderBy);
}
