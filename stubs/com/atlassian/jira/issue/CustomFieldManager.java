/* Part of the host stand-in (stubs/): creates, finds and renames custom fields. Not the real host API. */
package com.atlassian.jira.issue;

import com.atlassian.jira.issue.context.JiraContextNode;
import com.atlassian.jira.issue.customfields.CustomFieldSearcher;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.issuetype.IssueType;

import java.util.Collection;
import java.util.List;

import org.ofbiz.core.entity.GenericEntityException;

public interface CustomFieldManager
{
    CustomField createCustomField(String name, String description, CustomFieldType fieldType, CustomFieldSearcher searcher,
            List<JiraContextNode> contexts, List<IssueType> issueTypes) throws GenericEntityException;

    /** The field with this id, or null. */
    CustomField getCustomFieldObject(Long id);

    Collection<CustomField> getCustomFieldObjects();

    /** The custom-field type of an installed plug-in module, by complete key "pluginKey:moduleKey", or null. */
    CustomFieldType getCustomFieldType(String key);

    /** The custom-field searcher of an installed plug-in module, by complete key, or null. */
    CustomFieldSearcher getCustomFieldSearcher(String key);

    void updateCustomField(Long id, String name, String description, CustomFieldSearcher searcher);

    /** Reloads the fields from the database. */
    void refresh();
}
