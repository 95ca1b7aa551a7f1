/* Part of the host stand-in (stubs/): the JSON schema of a field's value. Not the real host API. */
package com.atlassian.jira.issue.fields.rest.json;

public class JsonType
{
    private final String type;
    private final String items;
    private final String custom;
    private final Long customId;

    public JsonType(final String type, final String items, final String custom, final Long customId)
    {
        this.type = type;
        this.items = items;
        this.custom = custom;
        this.customId = customId;
    }

    public String getType()
    {
        return type;
    }

    public String getItems()
    {
        return items;
    }

    /** The custom-field type key. */
    public String getCustom()
    {
        return custom;
    }

    /** The custom field id. */
    public Long getCustomId()
    {
        return customId;
    }
}
