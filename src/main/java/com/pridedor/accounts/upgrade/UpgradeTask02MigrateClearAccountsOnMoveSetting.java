/*
 * Build 102 upgrade: reads the clear-account-on-move-issue value from the plugin settings stored
 * under the Tempo config key and writes it into the accounts configuration service. The service is
 * always called, with false when the setting is absent.
 */
package com.pridedor.accounts.upgrade;

import com.atlassian.sal.api.message.Message;
import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.pridedor.accounts.configuration.AccountsConfigurationService;

import java.util.Collection;

public class UpgradeTask02MigrateClearAccountsOnMoveSetting extends UpgradeAccounts {

    private final AccountsConfigurationService accountsConfigurationService;
    /**
     * Settings scoped to the Tempo config key, created once in the constructor.
     */
    private final PluginSettings tempoConfig;

    private static final String PROP_TEMPO_CONFIG_CLEAR_ACCOUNT_ON_MOVE_ISSUE = "Tempo.ClearAccountOnMoveIssue";

    public UpgradeTask02MigrateClearAccountsOnMoveSetting(AccountsConfigurationService accountsConfigurationService, PluginSettingsFactory pluginSettingsFactory) {
        this.accountsConfigurationService = accountsConfigurationService;
        tempoConfig = pluginSettingsFactory.createSettingsForKey(ENTITY_TEMPO_CONFIG);
    }

    @Override
    protected int getMinorBuildNumber() {
        return 2;
    }

    @Override
    public String getShortDescription() {
        return "Migrate the 'Clear Accounts On Move' property setting from Tempo Timesheets (if it has been set)";
    }

    @Override
    public Collection<Message> doUpgrade() throws Exception {
        logNotification();

        boolean isClearAccountOnMoveIssue = false;
        String value = (String) tempoConfig.get(PROP_TEMPO_CONFIG_CLEAR_ACCOUNT_ON_MOVE_ISSUE);
        if (value != null) {
            // Boolean.valueOf gives true only for 'true' in any letter case; 'yes', '1' or any
            // other text becomes false.
            isClearAccountOnMoveIssue = Boolean.valueOf(value);
            log.info("Found 'Clear Account On Move Issue' setting with value=" + isClearAccountOnMoveIssue);
        } else {
            log.info("'Clear Account On Move Issue' setting was not found or has not been set");
        }

        // Reached from both branches, so an unset source still stores an explicit false.
        accountsConfigurationService.setClearAccountOnMoveIssue(isClearAccountOnMoveIssue);

        return null;
    }
}
