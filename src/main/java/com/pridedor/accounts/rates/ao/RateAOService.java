/*
 * Declares the storage-level operations for rate tables and the rates they hold. It passes the api
 * RateTable, Rate and ScopedRateTable objects in and out and returns plain values, booleans and
 * collections, where RateService wraps them in outcomes. Rate tables are found by id, by scope
 * type and scope id, by parent, or as the default or global ones.
 */
package com.pridedor.accounts.rates.ao;

import com.pridedor.accounts.rates.api.Rate;
import com.pridedor.accounts.rates.api.RateTable;
import com.pridedor.accounts.rates.api.ScopedRateTable;

import java.util.Collection;

public interface RateAOService {

    // ---------- Rate Tables
    RateTable createRateTable(RateTable rateTable);

    RateTable updateRateTable(RateTable rateTable);

    boolean deleteRateTable(int id);

    boolean deleteRateTableByScope(RateTable.ScopeType scopeType, int scopeId);

    RateTable getRateTable(int id);

    RateTable getRateTable(RateTable rateTable);

    RateTable getRateTableByScope(RateTable.ScopeType scopeType, Integer scopeId);

    RateTable getDefaultRateTable();

    /**
     * Get All Rate Tables
     * @return Collection<RateTable></>
     */
    Collection<RateTable> getRateTables();

    Collection<ScopedRateTable> getScopedRateTables(RateTable.ScopeType scopeType);

    Collection<RateTable> getGlobalRateTables();

    Collection<Integer> getScopeIdsByParentAndScopeType(int parentId, RateTable.ScopeType scopeType);

    Collection<RateTable> getRateTablesByParentId(int parentId);

    boolean doesRateTableExist(int id);

    boolean doesRateTableExist(RateTable rateTable);

    boolean doesScopeRateTableExist(RateTable.ScopeType scopeType, Integer scopeId);

    // ---------- Rates
    Rate createRate(Rate rate);

    Rate updateRate(Rate rate);

    boolean deleteRate(int id);

    Rate getRate(int id);

    /**
     * Within a table, a rate is identified by its link type and link id; doesRateExist takes the
     * same key but gives the table by id.
     */
    Rate getRate(RateTable rateTable, Rate.LinkType linkType, Integer linkId);

    Collection<Rate> getRates();

    boolean doesRateExist(int id);

    boolean doesRateExist(int rateTableId, Rate.LinkType linkType, Integer linkId);
}
