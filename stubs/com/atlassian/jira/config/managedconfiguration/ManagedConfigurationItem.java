/* Part of the host stand-in (stubs/): whether a configuration item (a custom field) is managed by a plug-in, and how locked. Not the real host API. */
package com.atlassian.jira.config.managedconfiguration;

public final class ManagedConfigurationItem
{
    private final String itemId;
    private final boolean managed;
    private final ConfigurationItemAccessLevel accessLevel;

    ManagedConfigurationItem(String itemId, boolean managed, ConfigurationItemAccessLevel accessLevel)
    {
        this.itemId = itemId;
        this.managed = managed;
        this.accessLevel = accessLevel;
    }

    /** The id of the item (the custom field's id). */
    String getItemId()
    {
        return itemId;
    }

    public boolean isManaged()
    {
        return managed;
    }

    ConfigurationItemAccessLevel getConfigurationItemAccessLevel()
    {
        return accessLevel;
    }

    /** A builder starting from this item's values. */
    public Builder newBuilder()
    {
        return new Builder(this);
    }

    public static final class Builder
    {
        private final String itemId;
        private boolean managed;
        private ConfigurationItemAccessLevel accessLevel;

        private Builder(ManagedConfigurationItem from)
        {
            itemId = from.itemId;
            managed = from.managed;
            accessLevel = from.accessLevel;
        }

        public Builder setManaged(boolean managed)
        {
            this.managed = managed;
            return this;
        }

        public Builder setConfigurationItemAccessLevel(ConfigurationItemAccessLevel accessLevel)
        {
            this.accessLevel = accessLevel;
            return this;
        }

        public ManagedConfigurationItem build()
        {
            return new ManagedConfigurationItem(itemId, managed, accessLevel);
        }
    }
}
