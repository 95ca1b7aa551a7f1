/*
 * Upgrade step 10 passes the old rate-manager permission key to the permission migrate manager so
 * that those grants become a JIRA global permission.
 */
package com.pridedor.accounts.upgrade;

import com.atlassian.sal.api.message.Message;
import com.pridedor.core.permission.migrate.TempoPermissionMigrateManager;

import java.util.Collection;

/**
 * This upgrade task migrates the RateTable global permissions from Tempo to JIRA
 */
public class UpgradeTask10MigrateTempoRateManagerToGlobalPermission extends UpgradeAccounts {
    /**
     * Key under which the old rate-manager grants are stored.
     */
    private static final String RATE_MANAGER = "tempo.books.manage.rates";

    private final TempoPermissionMigrateManager tempoPermissionMigrateManager;

    public UpgradeTask10MigrateTempoRateManagerToGlobalPermission(final TempoPermissionMigrateManager tempoPermissionMigrateManager) {
        this.tempoPermissionMigrateManager = tempoPermissionMigrateManager;
    }

    protected int getMinorBuildNumber() {
        return 10;
    }

    public String getShortDescription() {
        return "Migrate Tempo Rate Manager to custom global JIRA permission named Tempo Rate Administrators";
    }

    public Collection<Message> doUpgrade() throws Exception {
        logNotification();

        migrateGlobalPermissionToJIRA();

        return null;
    }

    /**
     * This method migrate the RATE_MANAGER global permission granted in tempo to the JIRA global permission.
     */
    private void migrateGlobalPermissionToJIRA() {
        String newGlobalPermission = "GLOBAL_TEMPO_RATE_ADMINISTRATOR";
        // It is the same call as the account-manager step except for the keys and the final
        // argument, which is false here.
        tempoPermissionMigrateManager.migrateTempoPermissionToGlobalPermission(RATE_MANAGER, newGlobalPermission, false);

    }


}
