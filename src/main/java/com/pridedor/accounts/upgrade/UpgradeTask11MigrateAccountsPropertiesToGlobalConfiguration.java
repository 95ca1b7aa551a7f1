/*
 * Upgrade step 11 copies three account settings into AccountsConfigurationService. The XML import
 * URL is read from a database property row through AccountsPropertyService. The custom field id
 * and the clear-on-move flag are read from the plugin settings stored under
 * "TempoAccounts.Config".
 */
package com.pridedor.accounts.upgrade;

import com.atlassian.jira.ofbiz.OfBizDelegator;
import com.atlassian.sal.api.message.Message;
import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.pridedor.accounts.configuration.AccountsConfigurationService;
import com.pridedor.accounts.upgrade.configuration.AccountsPropertyService;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Move accounting configuration properties from database to plugin configuration.
 *
 */
public class UpgradeTask11MigrateAccountsPropertiesToGlobalConfiguration extends UpgradeAccounts {
    private final PluginSettings tempoConfig;

    /**
     * Built in the constructor from the OfBiz delegator rather than injected.
     */
    private AccountsPropertyService accountsPropertyService;
    private AccountsConfigurationService accountsConfigurationService;

    public UpgradeTask11MigrateAccountsPropertiesToGlobalConfiguration(AccountsConfigurationService accountsConfigurationService, OfBizDelegator ofBizDelegator, PluginSettingsFactory pluginSettingsFactory) {
        accountsPropertyService = new AccountsPropertyService(ofBizDelegator);
        this.tempoConfig = pluginSettingsFactory.createSettingsForKey("TempoAccounts.Config");
        this.accountsConfigurationService = accountsConfigurationService;
    }

    @Override
    protected int getMinorBuildNumber() {
        return 11;
    }

    @Override
    public String getShortDescription() {
        return "Migrate Accounts configuration settings to global property settings";
    }

    @Override
    public Collection<Message> doUpgrade() throws Exception {
        logNotification();

        migrateAccountsConfigurationSettings();

        return null;
    }

    private void migrateAccountsConfigurationSettings() {

        String accountServiceImportUrl = accountsPropertyService.getAccountServiceXMLUrl();
        // The property service returns "" when no row exists, so a missing URL is skipped and does
        // not overwrite the current value.
        if (StringUtils.isNotBlank(accountServiceImportUrl)) {
            accountsConfigurationService.setStoredXMLImportUrl(accountServiceImportUrl);
        }

        Long accountCustomFieldId = getAccountCustomFieldId();
        // A null id means the setting was absent or not a number, and the existing configuration
        // is left as it is.
        if (accountCustomFieldId != null) {
            accountsConfigurationService.setAccountCustomFieldId(accountCustomFieldId);
        }

        // This setting is always written, so when the old setting is missing the flag becomes
        // false.
        accountsConfigurationService.setClearAccountOnMoveIssue(isClearAccountOnMoveIssue());
    }

    /**
     * Boolean.valueOf matches "true" ignoring case, so "TRUE" gives true while "yes", "1" or no
     * value give false.
     */
    private boolean isClearAccountOnMoveIssue() {
        boolean returnValue = false;

        String value = (String) tempoConfig.get("TempoAccounts.clearAccountOnMoveIssue");
        if (value != null) {
            returnValue = Boolean.valueOf(value);
        }

        return returnValue;
    }

    private Long getAccountCustomFieldId() {
        String value = (String) tempoConfig.get("TempoAccounts.AccountCustomFieldId");

        // NumberUtils.isNumber returns false for null, so an absent setting yields null. A stored
        // "10100" becomes 10100L.
        if (NumberUtils.isNumber(value)) {
            return Long.valueOf(value);
        }
        return null;
    }
}
