/* Part of the host stand-in (stubs/): what kind of database the host database is, and its schema. Not the real host API. */
package com.atlassian.jira.ofbiz;

public class DatasourceInfo
{
    private final String fieldTypeName;
    private final String schemaName;

    public DatasourceInfo(String fieldTypeName, String schemaName)
    {
        this.fieldTypeName = fieldTypeName;
        this.schemaName = schemaName;
    }

    /** The database product in lower case, e.g. "h2". */
    public String getFieldTypeName()
    {
        return fieldTypeName;
    }

    public String getSchemaName()
    {
        return schemaName;
    }
}
