/* Part of the host stand-in (stubs/): one entity a user looked at, in the user's history of that type. Not the real host API. */
package com.atlassian.jira.user;

import java.util.Objects;

public class UserHistoryItem
{
    private final String entityId;

    public UserHistoryItem(String entityId)
    {
        this.entityId = entityId;
    }

    public String getEntityId()
    {
        return entityId;
    }

    /** A kind of history, named by the code that keeps it. */
    public static class Type
    {
        private final String name;

        public Type(String name)
        {
            this.name = Objects.requireNonNull(name);
        }

        @Override
        public boolean equals(Object o)
        {
            return o instanceof Type && ((Type) o).name.equals(name);
        }

        @Override
        public int hashCode()
        {
            return name.hashCode();
        }
    }
}
