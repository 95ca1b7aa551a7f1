/*
 * Build 106 upgrade: copies rate tables and their rates from older tables, read with plain SQL,
 * into the current Active Objects entities. For each global row (no scope id, scope type or
 * parent) it creates a new rate table, copies the rates whose RATE_TABLE_ID matches the old id,
 * then creates a child table for each row whose PARENT_ID matches, linked to the new parent. Old
 * ids are carried along only to find related rows. Failures inside one row's migration are caught
 * and logged per row.
 */
package com.pridedor.accounts.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.jira.ofbiz.DefaultOfBizConnectionFactory;
import com.atlassian.sal.api.message.Message;
import com.pridedor.accounts.rates.ao.RateEntity;
import com.pridedor.accounts.rates.ao.RateTableEntity;
import com.pridedor.accounts.rates.api.Rate;
import com.pridedor.accounts.rates.api.RateTable;
import com.pridedor.accounts.upgrade.util.db.DBUtils;
import com.pridedor.accounts.upgrade.util.db.DatabaseOperationTemplate;
import com.pridedor.accounts.upgrade.util.db.ResultSetHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;

import net.java.ao.DBParam;

import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 build 106
 */
public class UpgradeTask06MigratePriceTableData extends UpgradeAccounts {

    /**
     * Old tables read with plain SQL through the template rather than through ao.
     */
    private static final String ORIGINAL_TABLE_RATE_TABLE_NAME = "AO_C52AAA_RATETABLE";
    private static final String ORIGINAL_TABLE_RATE_NAME = "AO_C52AAA_RATE";

    /**
     * Column names of the old rate table; reads of each are guarded, and SCOPE_ID, SCOPE_TYPE and
     * PARENT_ID are also checked for existence before they are used in a filter.
     */
    private static final String ORIGINAL_FIELD_RATE_TABLE_ID = "ID";
    private static final String ORIGINAL_FIELD_RATE_TABLE_EFFECTIVE_DATE = "EFFECTIVE_DATE";
    private static final String ORIGINAL_FIELD_RATE_TABLE_CURRENCY_CODE = "CURRENCY_CODE";
    private static final String ORIGINAL_FIELD_RATE_TABLE_PARENT_ID = "PARENT_ID";
    private static final String ORIGINAL_FIELD_RATE_TABLE_SCOPE_TYPE = "SCOPE_TYPE";
    private static final String ORIGINAL_FIELD_RATE_TABLE_SCOPE_ID = "SCOPE_ID";
    private static final String ORIGINAL_FIELD_RATE_TABLE_DISCOUNT = "DISCOUNT";
    private static final String ORIGINAL_FIELD_RATE_TABLE_NAME = "NAME";

    /**
     * RATE_TABLE_ID holds the old id of the owning rate table and is the join key used in
     * migrateRates.
     */
    private static final String ORIGINAL_FIELD_RATE_ID = "ID";
    private static final String ORIGINAL_FIELD_RATE_RATE_TABLE_ID = "RATE_TABLE_ID";
    private static final String ORIGINAL_FIELD_RATE_LINK_TYPE = "LINK_TYPE";
    private static final String ORIGINAL_FIELD_RATE_LINK_ID = "LINK_ID";
    private static final String ORIGINAL_FIELD_RATE_AMOUNT = "AMOUNT";

    private final DatabaseOperationTemplate databaseOperationTemplate;
    /**
     * Shared by the template and by formatSqlField and getFullTableName, which read the database
     * type and schema name from it.
     */
    private final DefaultOfBizConnectionFactory connectionFactory = new DefaultOfBizConnectionFactory();
    private final ActiveObjects ao;

    /**
     * Old scope type names that can be converted; any other name maps to null.
     */
    private enum ORIGINAL_SCOPE_TYPE {
        ACCOUNT;

        /**
         * Provides "safe" mapping from old scope type names to current scope type names.
         */
        public static RateTable.ScopeType getCurrentScopeType(String originalScopeType) {
            if (StringUtils.isBlank(originalScopeType)) {
                return null;
            }

            // Upper-casing makes the match case-insensitive, and EnumUtils.getEnum returns null
            // instead of throwing for an unknown name. Example: 'Account' becomes ACCOUNT and maps
            // to RateTable.ScopeType.ACCOUNT, while 'Project' gives null.
            ORIGINAL_SCOPE_TYPE scopeType = EnumUtils.getEnum(ORIGINAL_SCOPE_TYPE.class, StringUtils.upperCase(originalScopeType));
            if (scopeType == null) {
                return null;
            }

            switch (scopeType) {
                case ACCOUNT:
                    return RateTable.ScopeType.ACCOUNT;
            }

            // Required because the compiler does not treat a switch statement over an enum as
            // covering every case.
            return null;
        }
    }

    /**
     * Old link type names, matched after upper-casing: 'teamRole' maps to TEAM_ROLE and
     * 'defaultRate' to DEFAULT_RATE, while blank or unknown names map to null.
     */
    private enum ORIGINAL_LINK_TYPE {
        TEAMROLE, DEFAULTRATE;

        /**
         * Provides "safe" mapping from old link type names to current link type names.
         */
        public static Rate.LinkType getCurrentLinkType(String originalLinkType) {
            if (StringUtils.isBlank(originalLinkType)) {
                return null;
            }

            ORIGINAL_LINK_TYPE linkType = EnumUtils.getEnum(ORIGINAL_LINK_TYPE.class, StringUtils.upperCase(originalLinkType));
            if (linkType == null) {
                return null;
            }

            switch (linkType) {
                case TEAMROLE:
                    return Rate.LinkType.TEAM_ROLE;
                case DEFAULTRATE:
                    return Rate.LinkType.DEFAULT_RATE;
            }

            return null;
        }
    }

    public UpgradeTask06MigratePriceTableData(ActiveObjects ao) {
        databaseOperationTemplate = new DatabaseOperationTemplate(connectionFactory);
        this.ao = ao;
    }

    @Override
    protected int getMinorBuildNumber() {
        return 6;
    }

    @Override
    public String getShortDescription() {
        return "Migrate Price Table data from Books";
    }

    @Override
    public Collection<Message> doUpgrade() throws Exception {
        logNotification();

        migrateRateTables();

        return null;
    }

    private void migrateRateTables() {
        if (!databaseOperationTemplate.doesTableExist(ORIGINAL_TABLE_RATE_TABLE_NAME)) {
            log.info("Table " + ORIGINAL_TABLE_RATE_TABLE_NAME + " does not exist in the database");
            return;
        }

        //Only get Global Rate Tables, since the others come from their relation to the main ones
        String globalRateTablesQuery = "";
        // Filtering to global tables requires all three columns; if any is missing the WHERE
        // clause stays empty and every row is migrated as a global table.
        if (databaseOperationTemplate.doesColumnExist(ORIGINAL_FIELD_RATE_TABLE_SCOPE_ID, ORIGINAL_TABLE_RATE_TABLE_NAME) &&
                databaseOperationTemplate.doesColumnExist(ORIGINAL_FIELD_RATE_TABLE_SCOPE_TYPE, ORIGINAL_TABLE_RATE_TABLE_NAME) &&
                databaseOperationTemplate.doesColumnExist(ORIGINAL_FIELD_RATE_TABLE_PARENT_ID, ORIGINAL_TABLE_RATE_TABLE_NAME)) {
            // On PostgreSQL this gives WHERE "SCOPE_ID" IS NULL AND "SCOPE_TYPE" IS NULL AND
            // "PARENT_ID" IS NULL; on other databases the names are unquoted.
            globalRateTablesQuery = " WHERE " + formatSqlField(ORIGINAL_FIELD_RATE_TABLE_SCOPE_ID) + " IS NULL AND " + formatSqlField(ORIGINAL_FIELD_RATE_TABLE_SCOPE_TYPE) + " IS NULL AND " + formatSqlField(ORIGINAL_FIELD_RATE_TABLE_PARENT_ID) + " IS NULL";
        }

        databaseOperationTemplate.execute("SELECT * FROM " + getFullTableName(ORIGINAL_TABLE_RATE_TABLE_NAME) + globalRateTablesQuery,
                new ResultSetHandler() {
                    @Override
                    public Object handle(ResultSet resultSet) throws SQLException {
                        while (resultSet.next()) {
                            try {
                                // Each row is handled in its own try, so one failed table is
                                // logged and the loop moves on to the next row.
                                migrateGlobalRateTable(resultSet);
                            } catch (Exception e) {
                                log.error("Could not copy Rate table " + resultSet.getInt(ORIGINAL_FIELD_RATE_TABLE_ID));
                            }
                        }
                        return true;
                    }
                }
        );
    }

    private void migrateGlobalRateTable(ResultSet resultSet) throws Exception {
        // The old id is kept beside the new entity because related rates and child tables still
        // refer to the old id, while ao gives the new entity a fresh one.
        Pair<Integer,RateTableEntity> originalIdRateTableEntityPair = createRateTable(resultSet);
        Integer originalRateTableId = originalIdRateTableEntityPair.getLeft();
        RateTableEntity rateTableEntity = originalIdRateTableEntityPair.getRight();

        // Rates are copied before child tables; both use the old id to find their rows and the new
        // entity as the link target.
        migrateRates(originalRateTableId, rateTableEntity);

        migrateScopeRateTables(originalRateTableId, rateTableEntity);
    }

    /**
     * Reads each column in its own try, so a missing or unreadable column leaves that value null
     * (logged for id, date and currency, silent for NAME) and the row is still created.
     */
    private Pair<Integer,RateTableEntity> createRateTable(ResultSet resultSet) throws Exception {
        Integer originalRateTableId = null;
        try {
            // getInt returns 0 when the column is SQL NULL, so the id is 0 rather than null in
            // that case.
            originalRateTableId = resultSet.getInt(ORIGINAL_FIELD_RATE_TABLE_ID);
        } catch (SQLException e) {
            log.error("Error getting value for " + ORIGINAL_FIELD_RATE_TABLE_ID + " in table " + ORIGINAL_TABLE_RATE_TABLE_NAME);
        }

        Date effectiveDate = null;
        try {
            effectiveDate = resultSet.getDate(ORIGINAL_FIELD_RATE_TABLE_EFFECTIVE_DATE);
        } catch (SQLException e) {
            log.error("Error getting value for " + ORIGINAL_FIELD_RATE_TABLE_EFFECTIVE_DATE + " in table " + ORIGINAL_TABLE_RATE_TABLE_NAME);
        }

        String currencyCode = null;
        try {
            currencyCode = resultSet.getString(ORIGINAL_FIELD_RATE_TABLE_CURRENCY_CODE);
        } catch (SQLException e) {
            log.error("Error getting value for " + ORIGINAL_FIELD_RATE_TABLE_CURRENCY_CODE + " in table " + ORIGINAL_TABLE_RATE_TABLE_NAME);
        }

        String name = null;
        try {
            name = resultSet.getString(ORIGINAL_FIELD_RATE_TABLE_NAME);
        } catch (SQLException e) {
            //If this field does not exist, we just leave it blank and go on
        }

        // Only date, currency and name are set here; parent, scope and discount are set afterwards
        // by createScopeRateTable for child rows.
        RateTableEntity rateTableEntity = ao.create(RateTableEntity.class,
                new DBParam(RateTableEntity.RATE_TABLE.EFFECTIVE_DATE.name(), effectiveDate),
                new DBParam(RateTableEntity.RATE_TABLE.CURRENCY_CODE.name(), currencyCode),
                new DBParam(RateTableEntity.RATE_TABLE.NAME.name(), name)
        );

        return Pair.of(originalRateTableId, rateTableEntity);
    }

    private void migrateScopeRateTables(final int originalParentRateTableId, final RateTableEntity parentRateTableEntity) {
        // Without a PARENT_ID column no child can be linked to a parent, so only global tables are
        // migrated.
        if (!databaseOperationTemplate.doesColumnExist(ORIGINAL_FIELD_RATE_TABLE_PARENT_ID, ORIGINAL_TABLE_RATE_TABLE_NAME)) {
            return;
        }

        // Example: old parent id 5 gives WHERE "PARENT_ID" = 5 on PostgreSQL.
        String scopeRateTableQuery = " WHERE " + formatSqlField(ORIGINAL_FIELD_RATE_TABLE_PARENT_ID) + " = " + originalParentRateTableId;
        databaseOperationTemplate.execute("SELECT * FROM " + getFullTableName(ORIGINAL_TABLE_RATE_TABLE_NAME) + scopeRateTableQuery,
                new ResultSetHandler() {
                    @Override
                    public Object handle(ResultSet resultSet) throws SQLException {
                        while (resultSet.next()) {
                            try {
                                createScopeRateTable(resultSet, parentRateTableEntity);
                            } catch (Exception e) {
                                log.error("Could not copy Rate table " + resultSet.getInt(ORIGINAL_FIELD_RATE_TABLE_ID));
                            }
                        }
                        return null;
                    }
                }
        );
    }

    /**
     * Builds a child table from the same columns as a global one, then links it to the new parent
     * and copies scope and discount before a single save.
     */
    private void createScopeRateTable(ResultSet resultSet, RateTableEntity parentRateTableEntity) throws Exception {
        Pair<Integer,RateTableEntity> originalIdRateTableEntityPair = createRateTable(resultSet);
        RateTableEntity scopeRateTableEntity = originalIdRateTableEntityPair.getRight();
        // The setters change the entity in memory; nothing is written until save() at the end.
        scopeRateTableEntity.setParent(parentRateTableEntity);

        try {
            // getInt returns 0 for SQL NULL, so a child with no scope id gets 0.
            Integer scopeId = resultSet.getInt(ORIGINAL_FIELD_RATE_TABLE_SCOPE_ID);
            scopeRateTableEntity.setScopeId(scopeId);
        } catch (SQLException e) {
            //This field may not exist, in which case we simply do not migrate this value
        }

        try {
            String scopeType = resultSet.getString(ORIGINAL_FIELD_RATE_TABLE_SCOPE_TYPE);
            // Unknown or blank scope type names become null through getCurrentScopeType.
            scopeRateTableEntity.setScopeType(ORIGINAL_SCOPE_TYPE.getCurrentScopeType(scopeType));
        } catch (SQLException e) {
            //This field may not exist, in which case we simply do not migrate this value
        }

        try {
            // getDouble returns 0.0 for SQL NULL, so an empty discount is stored as 0.0.
            Double discount = resultSet.getDouble(ORIGINAL_FIELD_RATE_TABLE_DISCOUNT);
            scopeRateTableEntity.setDiscount(discount);
        } catch (SQLException e) {
            //This field may not exist, in which case we simply do not migrate this value
        }

        scopeRateTableEntity.save();
    }

    private void migrateRates(final int originalRateTableId, final RateTableEntity rateTableEntity) {
        // Checked on every call, separately from the old rate table; if it is absent the new table
        // simply gets no rates.
        if (!databaseOperationTemplate.doesTableExist(ORIGINAL_TABLE_RATE_NAME)) {
            log.info("Table " + ORIGINAL_TABLE_RATE_NAME + " does not exist in the database");
            return;
        }

        // Example: old table id 7 gives WHERE "RATE_TABLE_ID" = 7 on PostgreSQL, selecting that
        // table's rates.
        String ratesQuery = " WHERE " + formatSqlField(ORIGINAL_FIELD_RATE_RATE_TABLE_ID) + " = " + originalRateTableId;
        databaseOperationTemplate.execute("SELECT * FROM " + getFullTableName(ORIGINAL_TABLE_RATE_NAME) + ratesQuery,
                new ResultSetHandler() {
                    @Override
                    public Object handle(ResultSet resultSet) throws SQLException {
                        while (resultSet.next()) {
                            try {
                                createRate(resultSet, rateTableEntity);
                            } catch (Exception e) {
                                log.error("Could not copy Rate " + resultSet.getInt(ORIGINAL_FIELD_RATE_ID) + " from Rate table " + rateTableEntity.getID());
                            }
                        }
                        return true;
                    }
                }
        );
    }

    /**
     * Reads link id, link type and amount each in its own try, leaving null and logging when a
     * column cannot be read, then inserts one rate row.
     */
    private void createRate(ResultSet resultSet, RateTableEntity rateTableEntity) throws Exception {
        Integer linkId = null;
        try {
            // getInt returns 0 for SQL NULL, so a rate without a link id gets 0; only a read
            // failure leaves it null.
            linkId = resultSet.getInt(ORIGINAL_FIELD_RATE_LINK_ID);
        } catch (SQLException e) {
            log.error("Error getting value for " + ORIGINAL_FIELD_RATE_LINK_ID + " in table " + ORIGINAL_TABLE_RATE_NAME);
        }

        String linkType = null;
        try {
            linkType = resultSet.getString(ORIGINAL_FIELD_RATE_LINK_TYPE);
        } catch (SQLException e) {
            log.error("Error getting value for " + ORIGINAL_FIELD_RATE_LINK_TYPE + " in table " + ORIGINAL_TABLE_RATE_NAME);
        }

        Double amount = null;
        try {
            amount = resultSet.getDouble(ORIGINAL_FIELD_RATE_AMOUNT);
        } catch (SQLException e) {
            log.error("Error getting value for " + ORIGINAL_FIELD_RATE_AMOUNT + " in table " + ORIGINAL_TABLE_RATE_NAME);
        }

        // The new rate table entity is passed as the RATE_TABLE_ID value, linking the rate to the
        // new table rather than to the old id; an unmapped link type is stored as null.
        ao.create(RateEntity.class,
                new DBParam(RateEntity.RATE.RATE_TABLE_ID.name(), rateTableEntity),
                new DBParam(RateEntity.RATE.LINK_TYPE.name(), ORIGINAL_LINK_TYPE.getCurrentLinkType(linkType)),
                new DBParam(RateEntity.RATE.LINK_ID.name(), linkId),
                new DBParam(RateEntity.RATE.AMOUNT.name(), amount)
        );
    }

    private String formatSqlField(String fieldName) {
        fieldName = fieldName.toUpperCase();
        // PostgreSQL folds unquoted identifiers to lower case, so the upper-cased names are quoted
        // there to match. Example: 'parent_id' becomes "PARENT_ID" on PostgreSQL and PARENT_ID
        // elsewhere.
        return DBUtils.getDatabaseType(connectionFactory) == DBUtils.DatabaseType.POSTGRESQL ? "\"" + fieldName + "\"" : fieldName;
    }

    private String getFullTableName(String tableName) {
        String schemaName = connectionFactory.getDatasourceInfo().getSchemaName();
        String table = formatSqlField(tableName);
        // Prefixes the schema only when the datasource has one; the schema name itself is not
        // quoted. Example: schema 'public' gives public."AO_C52AAA_RATETABLE" on PostgreSQL.
        return StringUtils.isBlank(schemaName) ? table : schemaName + "." + table;
    }

}
