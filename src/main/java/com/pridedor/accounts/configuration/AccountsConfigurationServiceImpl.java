/*
 * Stores three global settings as strings in one settings namespace, which the constructor opens
 * once and every call reuses. Each getter reads and converts the stored string, and each setter
 * writes the string form, so values round-trip through text.
 */
package com.pridedor.accounts.configuration;

import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;

import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Keeps the settings as strings in the host's plug-in settings under the plug-in's key; a null
 * value unsets a setting.
 */
@Component
public class AccountsConfigurationServiceImpl implements AccountsConfigurationService {

    private static final String SETTINGS_KEY = "com.pridedor.tempo-accounts";
    private static final String CLEAR_ACCOUNT_ON_MOVE_ISSUE = "clearAccountOnMoveIssue";
    private static final String ACCOUNT_CUSTOM_FIELD_ID = "accountCustomFieldId";
    private static final String XML_IMPORT_URL = "xmlImportUrl";

    private final PluginSettings settings;

    @Autowired
    public AccountsConfigurationServiceImpl(PluginSettingsFactory pluginSettingsFactory) {
        this.settings = pluginSettingsFactory.createSettingsForKey(SETTINGS_KEY);
    }

    @Override
    public boolean isClearAccountOnMoveIssue() {
        // An unset value, or any value other than "true", reads as false; the match ignores case,
        // so "TRUE" counts.
        return Boolean.parseBoolean((String) settings.get(CLEAR_ACCOUNT_ON_MOVE_ISSUE));
    }

    @Override
    public void setClearAccountOnMoveIssue(boolean value) {
        settings.put(CLEAR_ACCOUNT_ON_MOVE_ISSUE, String.valueOf(value));
    }

    @Override
    public Long getAccountCustomFieldId() {
        String value = (String) settings.get(ACCOUNT_CUSTOM_FIELD_ID);
        // Only plain digit strings convert: "10100" gives 10100, while null, "", "-5" or "12a"
        // give null; digits beyond the long range make Long.valueOf throw.
        return NumberUtils.isDigits(value) ? Long.valueOf(value) : null;
    }

    @Override
    public void setAccountCustomFieldId(Long id) {
        settings.put(ACCOUNT_CUSTOM_FIELD_ID, id == null ? null : id.toString());
    }

    @Override
    public String getStoredXMLImportUrl() {
        return (String) settings.get(XML_IMPORT_URL);
    }

    @Override
    public void setStoredXMLImportUrl(String url) {
        // Stored exactly as given, with no check of the URL's form.
        settings.put(XML_IMPORT_URL, url);
    }
}
