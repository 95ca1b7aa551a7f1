package com.pridedor.accounts.permission.api;

import com.google.common.collect.Lists;
import com.pridedor.platform.api.security.ModulePermission;
import com.pridedor.platform.api.user.TempoGroup;
import com.pridedor.platform.api.user.TempoUser;

import java.util.Collection;

/**
 * 
 * The permission model that defines the permissions of a {@link TempoUser} or a {@link TempoGroup} for a particular {@link Customer}.
 * The key and weight of the permission is determined by the {@link ModulePermission} that the customer permission is referencing.
 * 
 * @see TempoUser
 * @see TempoGroup
 * @see ModulePermission
 * 
 *
 */
public class CustomerPermission {

    /**
     * Indicates whether the subject of a permission is a user or a group.
     * 
     * 
     */
    public enum Type {
        // An individual user, referenced by user key.
        USER,

        // A group, referenced by group name.
        GROUP
    }

    /**
     * Every field is final and is set only through the Builder, so an instance cannot change after
     * build.
     */
    private final int customerId;
    private final String key;
    private final String name;
    private final String description;
    private final int weight;
    /**
     * These may be null when the builder was given null; the getters below turn null into an empty
     * list.
     */
    private final Collection<TempoGroup> groups;
    private final Collection<TempoUser> users;

    private CustomerPermission(Builder builder) {
        this.customerId = builder.customerId;
        this.key = builder.key;
        this.name = builder.name;
        this.description = builder.description;
        this.weight = builder.weight;
        this.groups = builder.groups;
        this.users = builder.users;
    }

    /**
     * The {@link Customer}'s database identifier
     */
    public int getCustomerId() {
        return customerId;
    }
    
    /**
     * The {@link ModulePermission} permission key.
     */
    public String getKey() {
        return key;
    }

    /**
     * The {@link ModulePermission} permission name.
     */
    public String getName() {
        return name;
    }

    /**
     * The {@link ModulePermission} permission description
     */
    public String getDescription() {
        return description;
    }

    /**
     * The {@link ModulePermission} permission weight
     */
    public int getWeight() {
        return weight;
    }

    /***
     * @return A collection of {@link TempoGroup} for which the {@link ModulePermission} is associated.
     */
    public Collection<TempoGroup> getGroups() {
        // Each call on a null field hands back a fresh empty list, so adding to it changes nothing
        // stored here.
        return groups != null ? groups : Lists.<TempoGroup> newArrayList();
    }

    /***
     * @return A collection of {@link TempoUser} for which the {@link ModulePermission} is associated.
     */
    public Collection<TempoUser> getUsers() {
        return users != null ? users : Lists.<TempoUser> newArrayList();
    }

    public static class Builder {

        private int customerId;
        private String key;
        private String name;
        private String description;
        private int weight;
        private Collection<TempoGroup> groups;
        private Collection<TempoUser> users;

        /**
         * Key, name, description and weight are copied from the module permission when the builder
         * is made; the setters below can then override any of them.
         */
        public Builder(int customerId, ModulePermission modulePermission, Collection<TempoGroup> groups, Collection<TempoUser> users) {
            this.name = modulePermission.getName();
            this.customerId = customerId;
            this.key = modulePermission.getKey();
            this.weight = modulePermission.getWeight();
            this.description = modulePermission.getDescription();
            this.groups = groups;
            this.users = users;

        }

        public Builder customerId(int customerId) {
            this.customerId = customerId;
            return this;
        }

        public Builder key(String key) {
            this.key = key;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder groups(Collection<TempoGroup> groups) {
            this.groups = groups;
            return this;
        }

        public Builder users(Collection<TempoUser> users) {
            this.users = users;
            return this;
        }

        public Builder weight(int weight) {
            this.weight = weight;
            return this;
        }

        public CustomerPermission build() {
            return new CustomerPermission(this);
        }
    }
}
