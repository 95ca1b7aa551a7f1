/* Part of the host stand-in (stubs/): the JiraDataType of one Java type. Not the real host API. */
package com.atlassian.jira;

import java.util.Objects;

public final class JiraDataTypeImpl implements JiraDataType
{
    private final Class<?> type;

    public JiraDataTypeImpl(Class<?> type)
    {
        this.type = Objects.requireNonNull(type);
    }

    @Override
    public Class<?> getType()
    {
        return type;
    }
}
