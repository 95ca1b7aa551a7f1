/* Part of the host stand-in (stubs/): a custom-field type declared by a plug-in module, made by the host from the module's class. Not the real host API. */
package com.atlassian.jira.issue.customfields;

import com.atlassian.jira.issue.customfields.impl.FieldValidationException;
import com.atlassian.jira.issue.customfields.view.CustomFieldParams;
import com.atlassian.jira.plugin.customfield.CustomFieldTypeModuleDescriptor;

public interface CustomFieldType
{
    /** Called by the host once it has made the type, with the module that declares it. */
    void init(CustomFieldTypeModuleDescriptor descriptor);

    /** The module's complete key, "pluginKey:moduleKey". */
    String getKey();

    /** The field's value for the submitted one; null for none. */
    Object getValueFromCustomFieldParams(CustomFieldParams params) throws FieldValidationException;
}
