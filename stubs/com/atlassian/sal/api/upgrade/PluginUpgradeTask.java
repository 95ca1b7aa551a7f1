/* Part of the host stand-in (stubs/): an upgrade step of a plug-in, run once by the host in build-number order. Not the real host API. */
package com.atlassian.sal.api.upgrade;

import java.util.Collection;

import com.atlassian.sal.api.message.Message;

public interface PluginUpgradeTask
{
    int getBuildNumber();

    String getShortDescription();

    /** Returns the messages of a failed upgrade, or null/empty when it succeeded. */
    Collection<Message> doUpgrade() throws Exception;

    String getPluginKey();
}
