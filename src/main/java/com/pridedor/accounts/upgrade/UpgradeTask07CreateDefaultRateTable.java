/*
 * Build 107 upgrade: when no rate table exists, creates a default USD table named 'Tempo Default
 * Price Table' through the rate service, then adds one DEFAULT_RATE rate built with 0.0, logging
 * each creation that returns a result.
 */
package com.pridedor.accounts.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.sal.api.message.Message;
import com.pridedor.accounts.rates.ao.RateAOService;
import com.pridedor.accounts.rates.ao.RateTableEntity;
import com.pridedor.accounts.rates.api.Rate;
import com.pridedor.accounts.rates.api.RateTable;

import java.util.Collection;

import org.joda.time.LocalDate;

/**
 build 107
 */
public class UpgradeTask07CreateDefaultRateTable extends UpgradeAccounts {

    private final ActiveObjects ao;
    private final RateAOService rateAOService;

    /**
     * A fixed date rather than today, so the created table does not depend on when the upgrade
     * runs.
     */
    private static final LocalDate ABSOLUTE_FIRST_DATE = new LocalDate(2003, 1, 1);

    public UpgradeTask07CreateDefaultRateTable(ActiveObjects ao, RateAOService rateAOService) {
        this.ao = ao;
        this.rateAOService = rateAOService;
    }

    @Override
    protected int getMinorBuildNumber() {
        return 7;
    }

    @Override
    public String getShortDescription() {
        return "Create first Rate Table with a Default Rate";
    }

    @Override
    public Collection<Message> doUpgrade() throws Exception {
        logNotification();

        // The only guard: any existing rate table, including one copied by the price table
        // migration, skips the whole step, so reruns add nothing.
        if (ao.count(RateTableEntity.class) == 0) {
            RateTable rateTable = rateAOService.createRateTable(
                    new RateTable.Builder("USD")
                            .effectiveDate(ABSOLUTE_FIRST_DATE)
                            .name("Tempo Default Price Table")
                            .defaultTable(true)
                            .build()
            );

            // The default rate needs the created table as its parent, so it is attempted only when
            // the service returned one.
            if (rateTable != null) {
                log.info("Created Rate table with effective date " + rateTable.getEffectiveDate() + " and name '" + rateTable.getName() + "'");

                Rate defaultRate = rateAOService.createRate(
                        new Rate.Builder(rateTable, 0.0, Rate.LinkType.DEFAULT_RATE, null).build()
                );

                if (defaultRate != null) {
                    log.info("Created Default Rate");
                }
            }
        }

        return null;
    }
}
