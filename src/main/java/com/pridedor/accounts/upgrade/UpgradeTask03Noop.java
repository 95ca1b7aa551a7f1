/*
 * Build 103 upgrade that keeps that build number in use but does no work, not even logging, and
 * returns null.
 */
package com.pridedor.accounts.upgrade;

import com.atlassian.sal.api.message.Message;

import java.util.Collection;

/**
 build 103
 */
public class UpgradeTask03Noop extends UpgradeAccounts {

    @Override
    protected int getMinorBuildNumber() {
        return 3;
    }

    @Override
    public String getShortDescription() {
        return "This no longer does anything";
    }

    @Override
    public Collection<Message> doUpgrade() throws Exception {
        // Intentionally does nothing
        return null;
    }
}
