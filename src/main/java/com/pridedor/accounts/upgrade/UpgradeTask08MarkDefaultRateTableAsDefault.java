/*
 * Upgrade step 8 flags the global rate table with the lowest id as the default table. doUpgrade
 * reads the global tables through the rate service, picks the minimum by id, and then loads,
 * updates and saves the matching Active Objects entity directly.
 */
package com.pridedor.accounts.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.sal.api.message.Message;
import com.pridedor.accounts.rates.ao.RateAOService;
import com.pridedor.accounts.rates.ao.RateTableEntity;
import com.pridedor.accounts.rates.api.RateTable;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

public class UpgradeTask08MarkDefaultRateTableAsDefault extends UpgradeAccounts {

    private final ActiveObjects ao;
    private final RateAOService rateAOService;

    public UpgradeTask08MarkDefaultRateTableAsDefault(ActiveObjects ao, RateAOService rateAOService) {
        this.ao = ao;
        this.rateAOService = rateAOService;
    }

    @Override
    protected int getMinorBuildNumber() {
        return 8;
    }

    @Override
    public String getShortDescription() {
        return "Mark the first Rate Table as a Default Rate Table";
    }

    @Override
    public Collection<Message> doUpgrade() throws Exception {
        logNotification();

        Collection<RateTable> globalRateTables = rateAOService.getGlobalRateTables();
        // With no global rate tables, whether null or empty, nothing is changed and the step still
        // finishes normally.
        if (globalRateTables != null && !globalRateTables.isEmpty()) {
            // Ordering is by numeric id, so ids 5, 2 and 9 select table 2.
            RateTable firstRateTable = Collections.min(globalRateTables, new Comparator<RateTable>() {
                @Override
                public int compare(RateTable o1, RateTable o2) {
                    return Integer.compare(o1.getId(), o2.getId());
                }
            });

            // The service hands back API objects, so the entity is fetched again by the same id in
            // order to write the flag.
            RateTableEntity firstRateTableEntity = ao.get(RateTableEntity.class, firstRateTable.getId());
            firstRateTableEntity.setDefaultTable(true);
            firstRateTableEntity.save();

            log.info("Updated rate table " + firstRateTableEntity.getID() + " to Default " + firstRateTableEntity.isDefaultTable());
        }

        // No messages are reported back to the upgrade framework.
        return null;
    }
}
