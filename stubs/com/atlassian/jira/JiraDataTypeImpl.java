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

    @Override
    public boolean equals(Object o)
    {
        return o instanceof JiraDataTypeImpl && ((JiraDataTypeImpl) o).type.equals(type);
    }

    @Override
    public int hashCode()
    {
        return type.hashCode();
    }

    @Override
    public String toString()
    {
        return type.getName();
    }
}
