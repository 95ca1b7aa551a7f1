/* Part of the host stand-in (stubs/): keeps which configuration items are managed by plug-ins. Not the real host API. */
package com.atlassian.jira.config.managedconfiguration;

import com.atlassian.jira.issue.fields.CustomField;

public interface ManagedConfigurationItemService
{
    /** The stored item of the custom field, or an unmanaged one if none is stored. */
    ManagedConfigurationItem getManagedCustomField(CustomField customField);

    /** Stores the item and returns it. */
    ManagedConfigurationItem updateManagedConfigurationItem(ManagedConfigurationItem item);
}
