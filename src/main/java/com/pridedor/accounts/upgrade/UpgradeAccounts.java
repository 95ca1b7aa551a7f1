/*
 * Base for this plugin's upgrade tasks: a subclass supplies a minor number, a description and
 * doUpgrade, while this class derives the build number, fixes the plugin key and logs a start
 * line. Example: minor number 6 gives build 106.
 */
package com.pridedor.accounts.upgrade;

import com.atlassian.sal.api.upgrade.PluginUpgradeTask;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public abstract class UpgradeAccounts implements PluginUpgradeTask {

    public static final String TEMPO_ACCOUNTS_PLUGIN_KEY = "com.pridedor.tempo-accounts";

    protected static final String ENTITY_TEMPO_CONFIG = "Tempo.Config";
    protected final Logger log = Logger.getLogger(this.getClass());

    protected UpgradeAccounts() {
        // If INFO is off for the subclass logger, the package logger is raised to INFO so upgrade
        // start lines are printed.
        if (!log.isInfoEnabled()) {
            Logger upgradeLogger = Logger.getLogger("com.pridedor.accounts.upgrade");
            upgradeLogger.setLevel(Level.INFO);
        }
    }

    @Override
    public final int getBuildNumber() {
        return 100 + getMinorBuildNumber();
    }

    protected abstract int getMinorBuildNumber();

    protected void logNotification() {
        log.info("Running upgrade: " + getBuildNumber() + ": " + getShortDescription());
    }

    @Override
    public final String getPluginKey() {
        return TEMPO_ACCOUNTS_PLUGIN_KEY;
    }
}
