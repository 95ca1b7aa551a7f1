/*
 * Exposes account permissions as module permissions built from the customer permission handler
 * module descriptors that the plugin system currently has enabled. getAccountPermissions asks the
 * plugin accessor on each call, so the result follows whichever plugins are enabled at that
 * moment. It wraps each descriptor in an inner adapter that forwards key, name, description,
 * weight and ordering to it.
 */
package com.pridedor.platform.jira.accounts.permission;

import com.atlassian.plugin.PluginAccessor;
import com.google.common.collect.Lists;
import com.pridedor.accounts.permission.api.AccountModulePermissionProvider;
import com.pridedor.accounts.permission.impl.CustomerPermissionHandlerModuleDescriptor;
import com.pridedor.platform.api.security.ModulePermission;

import java.util.List;

public class JiraAccountModulePermissionProvider implements AccountModulePermissionProvider {
    private final PluginAccessor pluginAccessor;

    public JiraAccountModulePermissionProvider(PluginAccessor pluginAccessor) {
        this.pluginAccessor = pluginAccessor;
    }

    @Override
    public List<ModulePermission> getAccountPermissions() {
        // A new mutable list on each call; it is empty when no such descriptor is enabled.
        List<ModulePermission> permissions = Lists.newArrayList();
        for(CustomerPermissionHandlerModuleDescriptor moduleDescriptor : pluginAccessor.getEnabledModuleDescriptorsByClass(CustomerPermissionHandlerModuleDescriptor.class)) {
            permissions.add(new JiraAccountPermission(moduleDescriptor));
        }
        return permissions;
    }

    /**
     * Holds no state besides the wrapped descriptor, so two adapters over the same descriptor
     * behave identically.
     */
    class JiraAccountPermission implements ModulePermission {
        private CustomerPermissionHandlerModuleDescriptor moduleDescriptor;

        public JiraAccountPermission(CustomerPermissionHandlerModuleDescriptor moduleDescriptor) {
            this.moduleDescriptor = moduleDescriptor;
        }

        @Override
        public String getKey() {
            return moduleDescriptor.getKey();
        }

        @Override
        public String getName() {
            return moduleDescriptor.getName();
        }

        @Override
        public String getDescription() {
            return moduleDescriptor.getDescription();
        }

        @Override
        public int getWeight() {
            return moduleDescriptor.getWeight();
        }

        /**
         * Ordering follows the descriptors' own comparison; the argument must be another
         * JiraAccountPermission, or the cast throws ClassCastException, so sorting these together
         * with other ModulePermission types fails.
         */
        public int compareTo(Object o) {
            return moduleDescriptor.compareTo(((JiraAccountPermission) o).moduleDescriptor);
        }

    }
}
