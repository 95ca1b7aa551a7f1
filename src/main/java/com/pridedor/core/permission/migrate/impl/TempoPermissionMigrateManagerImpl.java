package com.pridedor.core.permission.migrate.impl;

import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.pridedor.core.permission.migrate.TempoPermissionMigrateManager;

import java.util.ArrayList;

/**
 * Migrates group grants through the host's global permission manager: the old permission is a global
 * permission key that groups still hold in the host from an older version.
 */
public class TempoPermissionMigrateManagerImpl implements TempoPermissionMigrateManager {

    private final GlobalPermissionManager globalPermissionManager;

    public TempoPermissionMigrateManagerImpl(GlobalPermissionManager globalPermissionManager) {
        this.globalPermissionManager = globalPermissionManager;
    }

    @Override
    public void migrateTempoPermissionToGlobalPermission(String oldTempoPermission, String newGlobalPermissionKey, boolean removeOldPermission) {
        // Both keys are built before any grant changes.
        GlobalPermissionKey oldKey = GlobalPermissionKey.of(oldTempoPermission);
        GlobalPermissionKey newKey = GlobalPermissionKey.of(newGlobalPermissionKey);
        // The names are copied first so that removing the old permission inside the loop cannot
        // disturb the iteration.
        for (String group : new ArrayList<>(globalPermissionManager.getGroupNamesWithPermission(oldKey))) {
            // Granting comes before removing, so a group never lacks both; groups already handled
            // stay migrated if a later one fails.
            globalPermissionManager.addPermission(newKey, group);
            if (removeOldPermission) {
                globalPermissionManager.removePermission(oldKey, group);
            }
        }
    }
}
