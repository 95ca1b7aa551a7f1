/* Part of the host stand-in (stubs/): the fields an issue shows (a field configuration). Not the real host API. */
package com.atlassian.jira.issue.fields.layout.field;

public interface FieldLayout
{
    /** The entry of the field with this id, or null when the layout does not hold it. */
    FieldLayoutItem getFieldLayoutItem(String fieldId);
}
