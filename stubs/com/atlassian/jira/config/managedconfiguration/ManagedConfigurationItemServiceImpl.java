/* Part of the host stand-in (stubs/): ManagedConfigurationItemService keeping the items in memory by item id. Not the real host API. */
package com.atlassian.jira.config.managedconfiguration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.atlassian.jira.issue.fields.CustomField;

public class ManagedConfigurationItemServiceImpl implements ManagedConfigurationItemService
{
    private final Map<String, ManagedConfigurationItem> items = new ConcurrentHashMap<>();

    public ManagedConfigurationItemServiceImpl()
    {
    }

    @Override
    public ManagedConfigurationItem getManagedCustomField(CustomField customField)
    {
        String itemId = customField.getId();
        return items.getOrDefault(itemId, new ManagedConfigurationItem(itemId, false, ConfigurationItemAccessLevel.ADMIN));
    }

    @Override
    public ManagedConfigurationItem updateManagedConfigurationItem(ManagedConfigurationItem item)
    {
        items.put(item.getItemId(), item);
        return item;
    }
}
