/*
 * Upgrade step 9 hands the old account-manager permission key to the permission migrate manager,
 * which moves those grants to a JIRA global permission.
 */
package com.pridedor.accounts.upgrade;

import com.atlassian.sal.api.message.Message;
import com.pridedor.core.permission.migrate.TempoPermissionMigrateManager;

import java.util.Collection;

/**
 * This upgrade task migrates the global permissions from Tempo to JIRA
 *
 */
public class UpgradeTask09MigrateTempoAccountAdminToGlobalPermission extends UpgradeAccounts {
    /**
     * Key under which the old account-manager grants are stored.
     */
    private static final String ACCOUNT_MANAGER = "tempo.accounts.manage";

    private final TempoPermissionMigrateManager tempoPermissionMigrateManager;

    public UpgradeTask09MigrateTempoAccountAdminToGlobalPermission(final TempoPermissionMigrateManager tempoPermissionMigrateManager) {
        this.tempoPermissionMigrateManager = tempoPermissionMigrateManager;
    }

    protected int getMinorBuildNumber() {
        return 9;
    }

    public String getShortDescription() {
        return "Migrate Tempo Account Manager to custom global JIRA permission named Tempo Account Administrator";
    }

    public Collection<Message> doUpgrade() throws Exception {
        logNotification();

        migrateGlobalPermissionToJIRA();

        return null;
    }

    /**
     * This method migrates the database's Tempo Account manager to JIRA.
     */
    private void migrateGlobalPermissionToJIRA() {
        String newGlobalPermission = "GLOBAL_TEMPO_ACCOUNT_ADMINISTRATOR";
        // The key of the new global permission is fixed here, and the third argument is true. The
        // rate-manager step passes false, and its effect lies inside the migrate manager.
        tempoPermissionMigrateManager.migrateTempoPermissionToGlobalPermission(ACCOUNT_MANAGER, newGlobalPermission, true);

    }


}
