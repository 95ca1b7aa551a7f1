/*
 * Declares the rate table and rate operations offered above the storage layer, each wrapping its
 * result in a Jira ServiceOutcome that carries either the value or the errors. Most methods mirror
 * a RateAOService method of the same name; getDefaultCurrency has no counterpart there.
 */
package com.pridedor.accounts.rates.api;

import com.atlassian.jira.bc.ServiceOutcome;

import java.util.Collection;

public interface RateService {

    // ---------- Rate Tables
    ServiceOutcome<RateTable> createRateTable(RateTable rateTable);

    ServiceOutcome<RateTable> updateRateTable(RateTable rateTable);

    ServiceOutcome<Boolean> deleteRateTable(int id);

    ServiceOutcome<RateTable> getRateTable(int id);

    /**
     * The scopeId is an Integer, so the signature lets a lookup be made with null.
     */
    ServiceOutcome<RateTable> getRateTableByScope(RateTable.ScopeType scopeType, Integer scopeId);

    ServiceOutcome<RateTable> getDefaultRateTable();

    /**
     * Get All Rate Tables
     * @return Collection<RateTable></>
     */
    ServiceOutcome<Collection<RateTable>> getRateTables();

    ServiceOutcome<Collection<ScopedRateTable>> getScopedRateTables(RateTable.ScopeType scopeType);

    ServiceOutcome<Collection<Integer>> getScopeIdsByParentAndScopeType(int parentId, RateTable.ScopeType scopeType);

    ServiceOutcome<Collection<RateTable>> getGlobalRateTables();

    ServiceOutcome<String> getDefaultCurrency();

    // ---------- Rates
    ServiceOutcome<Rate> createRate(Rate rate);

    ServiceOutcome<Rate> updateRate(Rate rate);

    ServiceOutcome<Rate> getRate(int id);

    ServiceOutcome<Collection<Rate>> getRates();

}
