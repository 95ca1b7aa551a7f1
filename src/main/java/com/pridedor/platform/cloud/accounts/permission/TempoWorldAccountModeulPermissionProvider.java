/*
 * Supplies one account-management module permission with a fixed key and weight. Its name and
 * description are stored as i18n keys and resolved through the injected I18nResources each time
 * they are read. The permission class is an inner, non-static class so its getters can reach the
 * outer resources field. Each call to getAccountPermissions returns a new list with a single
 * element.
 */
package com.pridedor.platform.cloud.accounts.permission;

import com.google.common.collect.Lists;
import com.pridedor.accounts.permission.api.AccountModulePermissionProvider;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.security.ModulePermission;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TempoWorldAccountModeulPermissionProvider implements AccountModulePermissionProvider {
    private final I18nResources resources;

    @Autowired
    public TempoWorldAccountModeulPermissionProvider(final I18nResources resources) {
        this.resources = resources;
    }



    @Override
    public List<ModulePermission> getAccountPermissions() {
        List<ModulePermission> permissions = Lists.newArrayList();
        // Weight is 40. The name and description stay as keys here and are translated only when
        // getName or getDescription runs.
        permissions.add(new AccountModulePermission("tempo.accounts.manage", "tempo-accounts.admin.permission.administrator.name", "tempo-accounts.admin.permission.administrator.description",40));
        return permissions;
    }

    class AccountModulePermission implements ModulePermission {
        private final String key;
        private final String name;
        private final String description;
        private final int weight;

        public AccountModulePermission(final String key, final String name, final String description, final int weight) {
            this.key = key;
            this.name = name;
            this.description = description;
            this.weight = weight;
        }

        @Override
        public String getKey() {
            return key;
        }

        @Override
        public String getName() {
            // Looks up the stored key on every call instead of caching translated text, so the
            // result follows the resources' state at read time.
            return resources.getText(name);
        }

        @Override
        public String getDescription() {
            return resources.getText(description);
        }

        @Override
        public int getWeight() {
            return weight;
        }

        public int compareTo(final Object o) {
            return 0;
        }
    }

}
