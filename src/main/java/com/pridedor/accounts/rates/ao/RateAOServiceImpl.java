/*
 * Stores and reads rate tables and their rates through ActiveObjects, turning RateTableEntity and
 * RateEntity rows into RateTable and Rate values with the two Function fields. A table is global
 * when its parent, scope type and scope id are all null. Otherwise it is scoped to a scope type
 * and id under a parent, and takes its currency and its rate list from that parent. Lookups build
 * QueryBuilder queries and either stream rows into collections or fetch the lowest-ID match with a
 * limit of one. Writes use ao.create, setters followed by save, or ao.delete, and updating any
 * table rewrites the currency of every table row.
 */
package com.pridedor.accounts.rates.ao;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.pridedor.accounts.rates.api.Rate;
import com.pridedor.accounts.rates.api.RateTable;
import com.pridedor.accounts.rates.api.ScopedRateTable;
import com.pridedor.core.query.QueryBuilder;
import com.pridedor.platform.api.i18n.I18nResources;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.java.ao.DBParam;
import net.java.ao.EntityStreamCallback;
import net.java.ao.Query;
import net.java.ao.RawEntity;

import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RateAOServiceImpl implements RateAOService {

    private final ActiveObjects ao;
    private final I18nResources i18nResources;

    /**
     * Both collaborators are injected here, and both are read only inside the converter functions,
     * which run after construction.
     */
    @Autowired
    public RateAOServiceImpl(ActiveObjects ao, I18nResources i18nResources) {
        this.ao = ao;
        this.i18nResources = i18nResources;
    }

    /**
     * Converts a table row into a RateTable and maps null to null. It calls itself for the parent
     * and calls ENTITY_TO_RATE for rates. This works despite field order because both fields are
     * read only when apply runs, after the instance is built.
     */
    private final Function<RateTableEntity, RateTable> ENTITY_TO_RATE_TABLE = new Function<RateTableEntity, RateTable>() {
        @Override
        public RateTable apply(RateTableEntity rateTableEntity) {
            if (rateTableEntity == null) {
                return null;
            }

            // A scoped table reports its parent's currency, not its own column. The default
            // table's stored name is replaced by the localized text, so callers never see the raw
            // name of that row.
            final RateTable.Builder builder = new RateTable.Builder(
                    rateTableEntity.getParent() != null ? rateTableEntity.getParent().getCurrencyCode() : rateTableEntity.getCurrencyCode())
                    .id(rateTableEntity.getID())
                    .name(rateTableEntity.isDefaultTable() ? i18nResources.getText("tempo-accounts.default.ratetable") : rateTableEntity.getName())
                    .effectiveDate(new LocalDate(rateTableEntity.getEffectiveDate()))
                    .defaultTable(rateTableEntity.isDefaultTable());
            // Global tables list their own rates. Scoped tables get no rate rows of their own
            // here.
            if (isGlobalRateTable(rateTableEntity)) {
                if (rateTableEntity.getRates() != null) {
                    // Avoid executing a new query unless we need to
                    builder.rates(Collections2.transform(Lists.newArrayList(rateTableEntity.getRates()), ENTITY_TO_RATE));
                }
                else {
                    // Collections2.transform returns a lazy view, so these rates are converted,
                    // and the query result is read again, each time the collection is iterated.
                    builder.rates(Collections2.transform(getRateEntitiesByQuery(getRatesByRateTableQuery(rateTableEntity.getID())), ENTITY_TO_RATE));
                }
            }
            else {
                // Scoped tables keep a converted parent, their scope and their discount, and list
                // the parent's rates by querying on the parent's id.
                builder.parent(ENTITY_TO_RATE_TABLE.apply(rateTableEntity.getParent()))
                        .scopeType(rateTableEntity.getScopeType())
                        .scopeId(rateTableEntity.getScopeId())
                        .rates(Collections2.transform(getRateEntitiesByQuery(getRatesByRateTableQuery(rateTableEntity.getParent().getID())), ENTITY_TO_RATE))
                        .discount(rateTableEntity.getDiscount());
            }

            return builder.build();
        }
    };

    /**
     * Converts a rate row into a Rate and returns null when the row or its table is missing. The
     * embedded RateTable is flat: it carries only the table's own currency, id, raw name,
     * effective date and discount, with no parent, scope, default flag or rates.
     */
    private final Function<RateEntity, Rate> ENTITY_TO_RATE = new Function<RateEntity, Rate>() {
        @Override
        public Rate apply(RateEntity rateEntity) {
            if (rateEntity != null && rateEntity.getRateTable() != null) {
                final RateTableEntity rateTableEntity = rateEntity.getRateTable();
                final Rate.Builder builder = new Rate.Builder(
                        new RateTable.Builder(rateTableEntity.getCurrencyCode())
                                .id(rateTableEntity.getID())
                                .name(rateTableEntity.getName())
                                .effectiveDate(new LocalDate(rateTableEntity.getEffectiveDate()))
                                .discount(rateTableEntity.getDiscount())
                                .build(),
                        rateEntity.getAmount(),
                        rateEntity.getLinkType(),
                        rateEntity.getLinkId()
                ).id(rateEntity.getID());

                return builder.build();
            }

            return null;
        }
    };

    @Override
    public RateTable createRateTable(final RateTable rateTable) {
        // A duplicate is a global table with the same name, or a scoped table with the same scope
        // type, scope id and parent. Either one makes the method return null without writing.
        if (rateTable == null || doesRateTableExist(rateTable)) {
            return null;
        }

        // The parent id from the request must resolve to an existing row. If it does not, the
        // method returns null instead of a table, before any row is written.
        final RateTableEntity parentRateTable = isGlobalRateTable(rateTable) ? null : ao.get(RateTableEntity.class, rateTable.getParent().getId());
        if (!isGlobalRateTable(rateTable) && parentRateTable == null) {
            return null;
        }

        // When no effective date is given, the creation time is stored instead.
        final RateTableEntity rateTableEntity = ao.create(RateTableEntity.class,
                new DBParam(RateTableEntity.RATE_TABLE.EFFECTIVE_DATE.name(), rateTable.getEffectiveDate() != null ? rateTable.getEffectiveDate().toDate() : new Date()),
                new DBParam(RateTableEntity.RATE_TABLE.CURRENCY_CODE.name(), rateTable.getCurrencyCode()),
                new DBParam(RateTableEntity.RATE_TABLE.NAME.name(), rateTable.getName()),
                new DBParam(RateTableEntity.RATE_TABLE.DEFAULT_TABLE.name(), rateTable.isDefaultTable())
        );

        // Scoped columns are set after the create, and save writes them to the row just inserted.
        if (!isGlobalRateTable(rateTable)) {
            rateTableEntity.setParent(parentRateTable);
            rateTableEntity.setScopeType(rateTable.getScopeType());
            rateTableEntity.setScopeId(rateTable.getScopeId());
            rateTableEntity.setDiscount(rateTable.getDiscount());
            rateTableEntity.save();
        }
        // A new global table with no rates still gets one DEFAULT_RATE row with amount 0 and a
        // null link id, so every such table starts with a default rate.
        if (isGlobalRateTable(rateTable) && (rateTable.getRates() == null || rateTable.getRates().isEmpty())) {
            createRate(new Rate.Builder(rateTable, 0D, Rate.LinkType.DEFAULT_RATE, null).build(), rateTableEntity);
        }
        // Each rate goes through the duplicate check in createRate, so repeated table and link
        // pairs in the request are stored once. A rate with the same link as the zero default is
        // skipped.
        createRates(rateTable.getRates(), rateTableEntity);

        return ENTITY_TO_RATE_TABLE.apply(rateTableEntity);
    }

    /**
     * Chooses the lookup for getRateTable(RateTable). Global input searches all global tables, and
     * input with a parent searches by scope and parent. Any other input gets a query with no
     * clauses that selects only the ID column.
     */
    private Query getRateTableQuery(RateTable rateTable) {
        QueryBuilder queryBuilder = new QueryBuilder();

        if (isGlobalRateTable(rateTable)) {
            return getGlobalRateTablesQuery();
        }
        else if (rateTable.getParent() != null) {
            return getScopeRateTablesQuery(rateTable);
        }

        return queryBuilder.build(RateTableEntity.RATE_TABLE.ID.name());
    }

    /**
     * A null collection is a no-op.
     */
    private void createRates(Collection<Rate> rates, RateTableEntity rateTableEntity) {
        if (rates != null) {
            for (Rate rate : rates) {
                createRate(rate, rateTableEntity);
            }
        }
    }

    @Override
    public RateTable updateRateTable(final RateTable rateTable) {
        // rateTable must not be null, because its id is read before any check. An unknown id skips
        // every write and returns null through the converter.
        final RateTableEntity entity = ao.get(RateTableEntity.class, rateTable.getId());

        if (entity != null) {
            // Scoped tables change only their discount and, when a parent is given, their parent.
            // The table's name is then copied from that parent.
            if (!isGlobalRateTable(rateTable)) {
                entity.setDiscount(rateTable.getDiscount());
                if (rateTable.getParent() != null) {
                    // A new parent that is not found fails the update with a null result.
                    RateTableEntity globalRateTableEntity = ao.get(RateTableEntity.class, rateTable.getParent().getId());
                    if (globalRateTableEntity == null) {
                        return null;
                    }
                    entity.setParent(globalRateTableEntity);
                    entity.setName(globalRateTableEntity.getName());
                }
                entity.save();
            }
            else {
                // On global tables the name and, when one is given, the effective date change; the
                // default flag stays as stored.
                entity.setName(rateTable.getName());
                if (rateTable.getEffectiveDate() != null) {
                    entity.setEffectiveDate(rateTable.getEffectiveDate().toDate());
                }
                entity.save();
            }

            // Update the currencies of all rate tables.
            // All the rate tables should be in the same currency across the system.
            updateRateTablesCurrencies(rateTable.getCurrencyCode());
            // Only global tables pass their rates to updateRate, which can reject a second default
            // rate or leave a rate unchanged. Its results are not checked here.
            if (isGlobalRateTable(rateTable) && rateTable.getRates() != null) {
                for (Rate rate : rateTable.getRates()) {
                    updateRate(rate);
                }
            }
        }

        // The result is converted from the entity after the saves, so it reflects the stored
        // values.
        return ENTITY_TO_RATE_TABLE.apply(entity);
    }

    @Override
    public boolean deleteRateTable(final int id) {
        // An unknown id gives a null entity, and deleteRateTableEntity then returns false.
        return deleteRateTableEntity(ao.get(RateTableEntity.class, id));
    }

    @Override
    public boolean deleteRateTableByScope(final RateTable.ScopeType scopeType, final int scopeId) {
        // Matches scoped rows only, because the query requires a non-null parent.
        RateTableEntity[] rateTableEntities = ao.find(RateTableEntity.class, getRateTableByScopeQuery(scopeType, scopeId));
        if (rateTableEntities.length > 0) {
            // All matching table rows are deleted in one call, and true means at least one
            // existed.
            ao.delete(rateTableEntities);
            return true;
        }
        return false;
    }

    private boolean deleteRateTableEntity(final RateTableEntity rateTableEntity) {
        // The default rate table is never deleted. Its id is compared to the table being removed,
        // and a match returns false.
        if (rateTableEntity != null && rateTableEntity.getID() != getDefaultRateTable().getId()) {
            if (rateTableEntity.getRates() != null) {
                for (RateEntity rateEntity : rateTableEntity.getRates()) {
                    deleteRate(rateEntity.getID());
                }
            }
            // The table's rates are removed one by one first, and the table row is deleted last.
            ao.delete(new RawEntity[]{rateTableEntity});

            return true;
        }

        return false;
    }

    @Override
    public RateTable getRateTable(final int id) {
        return ENTITY_TO_RATE_TABLE.apply(ao.get(RateTableEntity.class, id));
    }

    @Override
    public RateTable getRateTable(RateTable rateTable) {
        // Ordering by ID with a limit of one returns the lowest-ID match when several rows fit.
        return findFirstRateTableByQuery(getRateTableQuery(rateTable).order(RateTableEntity.RATE_TABLE.ID.name()));
    }

    @Override
    public RateTable getRateTableByScope(RateTable.ScopeType scopeType, final Integer scopeId) {
        if (scopeType == null || scopeId == null) {
            return null;
        }
        // A null scope type or id returns null before any query is run.
        return findFirstRateTableByQuery(getRateTableByScopeQuery(scopeType, scopeId).order(RateTableEntity.RATE_TABLE.ID.name()));
    }

    /**
     * Shared by the scope lookup, the scope existence check and the scope delete. It selects every
     * column so the converter has all fields.
     */
    private Query getRateTableByScopeQuery(final RateTable.ScopeType scopeType, final int scopeId) {
        return new QueryBuilder()
                // parent_id != null
                .add(new QueryBuilder.NullClause(RateTableEntity.RATE_TABLE.PARENT_ID.name(), true))
                        // AND scope_type = {scopeType}
                .add(new QueryBuilder.Clause(RateTableEntity.RATE_TABLE.SCOPE_TYPE.name(), "=", scopeType))
                        // AND scope_id = {scopeId}
                .add(new QueryBuilder.Clause(RateTableEntity.RATE_TABLE.SCOPE_ID.name(), "=", scopeId))
                .build(RateTableEntity.RATE_TABLE.valuesToString());
    }

    @Override
    public RateTable getDefaultRateTable() {
        // The default table must be global and flagged. If several qualify, the one with the
        // lowest ID is returned.
        Query query = new QueryBuilder()
                // parent_id == null
                .add(new QueryBuilder.NullClause(RateTableEntity.RATE_TABLE.PARENT_ID.name()))
                        // AND scope_type == null
                .add(new QueryBuilder.NullClause(RateTableEntity.RATE_TABLE.SCOPE_TYPE.name()))
                        // AND scope_id == null
                .add(new QueryBuilder.NullClause(RateTableEntity.RATE_TABLE.SCOPE_ID.name()))
                        // AND default_table = {true}
                .add(new QueryBuilder.Clause(RateTableEntity.RATE_TABLE.DEFAULT_TABLE.name(), "=", true))
                .build(RateTableEntity.RATE_TABLE.valuesToString())
                .order(RateTableEntity.RATE_TABLE.ID.name());

        // Returns null when no row matches.
        return findFirstRateTableByQuery(query);
    }

    private RateTable findFirstRateTableByQuery(final Query query) {
        return ENTITY_TO_RATE_TABLE.apply(findFirstRateTableEntity(query));
    }

    @Override
    public Collection<RateTable> getRateTables() {
        // A hash set collects the rows, so the order of the result is not defined.
        final Collection<RateTableEntity> rateTableEntities = Sets.newHashSet();

        ao.stream(RateTableEntity.class, Query.select(RateTableEntity.RATE_TABLE.valuesToString()), new EntityStreamCallback<RateTableEntity, Integer>() {
            @Override
            public void onRowRead(RateTableEntity rateTableEntity) {
                rateTableEntities.add(rateTableEntity);
            }
        });

        // The result is a lazy view, so every iteration converts again and repeats the rate
        // queries.
        return Collections2.transform(rateTableEntities, ENTITY_TO_RATE_TABLE);
    }

    @Override
    public Collection<ScopedRateTable> getScopedRateTables(final RateTable.ScopeType scopeType) {
        // Global table names are loaded once, so each scoped row can be labelled without a query
        // per row.
        final Map<Integer, String> globalRateTableNames = getGlobalRateTableNames();
        final Map<Integer, ScopedRateTable> scopedRateTables = Maps.newLinkedHashMap();
        // Only the ID, scope id and parent id columns are selected, which is all the callback
        // needs.
        final Query query = new QueryBuilder()
                // parent_id != null
                .add(new QueryBuilder.NullClause(RateTableEntity.RATE_TABLE.PARENT_ID.name(), true))
                        // AND scope_type = {scopeType}
                .add(new QueryBuilder.Clause(RateTableEntity.RATE_TABLE.SCOPE_TYPE.name(), "=", scopeType)).build(RateTableEntity.RATE_TABLE.ID + "," + RateTableEntity.RATE_TABLE.SCOPE_ID + "," + RateTableEntity.RATE_TABLE.PARENT_ID)
                .order(RateTableEntity.RATE_TABLE.ID.name());

        // Rows come in ID order, and putIfAbsent keeps the first row per scope id. For example,
        // rows 4 and 9 both scoped to id 12 yield one entry built from row 4.
        ao.stream(RateTableEntity.class, query, rateTableEntity ->
                scopedRateTables.putIfAbsent(rateTableEntity.getScopeId(), new ScopedRateTable(rateTableEntity.getScopeId(),
                        rateTableEntity.getParent().getID(), globalRateTableNames.get(rateTableEntity.getParent().getID()))));

        // The linked map keeps the order in which each scope id was first seen. A parent that is
        // not global gets a null name.
        return scopedRateTables.values();
    }

    /**
     * Maps each global table id to its stored raw name, without the localized default name used by
     * the converter.
     */
    private Map<Integer, String> getGlobalRateTableNames() {
        final Map<Integer, String> tableNames = Maps.newHashMap();
        final Query query = new QueryBuilder()
                // parent_id == null
                .add(new QueryBuilder.NullClause(RateTableEntity.RATE_TABLE.PARENT_ID.name()))
                        // AND scope_type == null
                .add(new QueryBuilder.NullClause(RateTableEntity.RATE_TABLE.SCOPE_TYPE.name()))
                        // AND scope_id == null
                .add(new QueryBuilder.NullClause(RateTableEntity.RATE_TABLE.SCOPE_ID.name()))
                .build(RateTableEntity.RATE_TABLE.ID + "," + RateTableEntity.RATE_TABLE.NAME);

        ao.stream(RateTableEntity.class, query, rateTableEntity -> tableNames.putIfAbsent(rateTableEntity.getID(), rateTableEntity.getName()));
        return tableNames;
    }

    @Override
    public Collection<RateTable> getGlobalRateTables() {
        // Global tables are gathered unordered and then sorted into a list by id.
        final Collection<RateTableEntity> rateTableEntities = Sets.newHashSet();

        ao.stream(RateTableEntity.class, getGlobalRateTablesQuery(), new EntityStreamCallback<RateTableEntity, Integer>() {
            @Override
            public void onRowRead(RateTableEntity rateTableEntity) {
                rateTableEntities.add(rateTableEntity);
            }
        });

        final Collection<RateTable> rateTables = Collections2.transform(rateTableEntities, ENTITY_TO_RATE_TABLE);

        // Copying into a list forces each table to be converted once, so the result is no longer a
        // lazy view.
        return sortRateTablesById(rateTables);
    }

    @Override
    public Collection<Integer> getScopeIdsByParentAndScopeType(int parentId, RateTable.ScopeType scopeType) {
        // Matches tables of one scope type under one parent and reads only their scope ids.
        Query query = new QueryBuilder()
                // parent_id = {parentId}
                .add(new QueryBuilder.Clause(RateTableEntity.RATE_TABLE.PARENT_ID.name(), "=", parentId))
                        // AND scope_type == {scopeType}
                .add(new QueryBuilder.Clause(RateTableEntity.RATE_TABLE.SCOPE_TYPE.name(), "=", scopeType))
                .build(RateTableEntity.RATE_TABLE.ID.name() + "," + RateTableEntity.RATE_TABLE.SCOPE_ID.name());

        // A set is used, so two tables with the same scope id yield one entry.
        final Collection<Integer> scopeIds = Sets.newHashSet();

        ao.stream(RateTableEntity.class, query, new EntityStreamCallback<RateTableEntity, Integer>() {
            @Override
            public void onRowRead(RateTableEntity rateTableEntity) {
                scopeIds.add(rateTableEntity.getScopeId());
            }
        });

        return scopeIds;
    }

    @Override
    public Collection<RateTable> getRateTablesByParentId(int parentId) {
        // Unlike getScopedRateTables, this returns every child row as a full table, including
        // repeated scope ids.
        final Collection<RateTableEntity> rateTableEntities = Sets.newHashSet();
        Query query = new QueryBuilder()
                // parent_id = {parentId}
                .add(new QueryBuilder.Clause(RateTableEntity.RATE_TABLE.PARENT_ID.name(), "=", parentId))
                .build(RateTableEntity.RATE_TABLE.valuesToString());

        ao.stream(RateTableEntity.class, query, new EntityStreamCallback<RateTableEntity, Integer>() {
            @Override
            public void onRowRead(RateTableEntity rateTableEntity) {
                rateTableEntities.add(rateTableEntity);
            }
        });

        return Collections2.transform(rateTableEntities, ENTITY_TO_RATE_TABLE);
    }

    @Override
    public boolean doesRateTableExist(int id) {
        // This is an existence check by id only, done by counting rows.
        Query query = new QueryBuilder()
                // id = {id}
                .add(new QueryBuilder.Clause(RateTableEntity.RATE_TABLE.ID.name(), "=", id))
                .build();

        return ao.count(RateTableEntity.class, query) > 0;
    }

    @Override
    public boolean doesRateTableExist(final RateTable rateTable) {
        Query query;

        // Global tables are matched by exact name among global rows. Scoped tables are matched by
        // scope type, scope id and parent.
        if (isGlobalRateTable(rateTable)) {
            query = new QueryBuilder()
                    // scopeType == null
                    .add(new QueryBuilder.NullClause(RateTableEntity.RATE_TABLE.SCOPE_TYPE.name()))
                            // AND scopeId == null
                    .add(new QueryBuilder.NullClause(RateTableEntity.RATE_TABLE.SCOPE_ID.name()))
                            // AND parent == null
                    .add(new QueryBuilder.NullClause(RateTableEntity.RATE_TABLE.PARENT_ID.name()))
                            // AND name="{name}"
                    .add(new QueryBuilder.Clause(RateTableEntity.RATE_TABLE.NAME.name(), "=", rateTable.getName()))
                    .build(RateTableEntity.RATE_TABLE.ID.name());
        }
        else {
            query = getScopeRateTablesQuery(rateTable);
        }

        return ao.count(RateTableEntity.class, query) > 0;
    }

    @Override
    public boolean doesScopeRateTableExist(RateTable.ScopeType scopeType, Integer scopeId) {
        // scopeId is unboxed to int for the query, so it must not be null here.
        return ao.count(RateTableEntity.class, getRateTableByScopeQuery(scopeType, scopeId)) > 0;
    }

    /**
     * Overwrites the currency of every table row, global and scoped, with the given code. Each row
     * is saved on its own.
     */
    private RateTableEntity[] updateRateTablesCurrencies(final String currencyCode) {
        final RateTableEntity[] rateTableEntities = ao.find(RateTableEntity.class);
        for (RateTableEntity rateTableEntity : rateTableEntities) {
            rateTableEntity.setCurrencyCode(currencyCode);
            rateTableEntity.save();
        }

        return rateTableEntities;
    }

    /**
     * Sorts ascending by id into a new list and leaves the input unchanged.
     */
    private Collection<RateTable> sortRateTablesById(Collection<RateTable> rateTables) {
        final List<RateTable> rateTableList = Lists.newArrayList(rateTables);

        Collections.sort(rateTableList, new Comparator<RateTable>() {
            @Override
            public int compare(RateTable o1, RateTable o2) {
                return Integer.compare(o1.getId(), o2.getId());
            }
        });

        return rateTableList;
    }

    private RateTableEntity findFirstRateTableEntity(final Query query) {
        // The limit is applied to the caller's query, so only the first row in that query's order
        // is fetched.
        final RateTableEntity[] entities = ao.find(RateTableEntity.class, query.limit(1));
        if (entities != null && entities.length > 0) {
            return entities[0];
        }

        return null;
    }

    /**
     * Matches rows whose parent, scope type and scope id are all null, the same test as
     * isGlobalRateTable.
     */
    private Query getGlobalRateTablesQuery() {
        return new QueryBuilder()
                // parent_id == null
                .add(new QueryBuilder.NullClause(RateTableEntity.RATE_TABLE.PARENT_ID.name()))
                        // AND scope_type == null
                .add(new QueryBuilder.NullClause(RateTableEntity.RATE_TABLE.SCOPE_TYPE.name()))
                        // AND scope_id == null
                .add(new QueryBuilder.NullClause(RateTableEntity.RATE_TABLE.SCOPE_ID.name()))
                .build(RateTableEntity.RATE_TABLE.valuesToString());
    }

    /**
     * The input must have a parent, because its id is read unconditionally.
     */
    private Query getScopeRateTablesQuery(final RateTable rateTable) {
        return new QueryBuilder()
                // scopeType = {scopeType}
                .add(new QueryBuilder.Clause(RateTableEntity.RATE_TABLE.SCOPE_TYPE.name(), "=", rateTable.getScopeType()))
                        // AND scopeId = {scopeId}
                .add(new QueryBuilder.Clause(RateTableEntity.RATE_TABLE.SCOPE_ID.name(), "=", rateTable.getScopeId()))
                        // AND parent = {parent}
                .add(new QueryBuilder.Clause(RateTableEntity.RATE_TABLE.PARENT_ID.name(), "=", rateTable.getParent().getId()))
                .build(RateTableEntity.RATE_TABLE.valuesToString());
    }

    /**
     * A table counts as global only when all three of scope type, scope id and parent are null.
     * Any one of them set makes it scoped.
     */
    private boolean isGlobalRateTable(RateTable rateTable) {
        return rateTable.getScopeType() == null && rateTable.getScopeId() == null && rateTable.getParent() == null;
    }

    private boolean isGlobalRateTable(RateTableEntity rateTableEntity) {
        return rateTableEntity.getScopeType() == null && rateTableEntity.getScopeId() == null && rateTableEntity.getParent() == null;
    }

    @Override
    public Rate createRate(final Rate rate) {
        // If the rate has no table, or its table id is unknown, it returns null.
        if (rate.getRateTable() == null) {
            return null;
        }

        RateTableEntity rateTableEntity = ao.get(RateTableEntity.class, rate.getRateTable().getId());

        // A duplicate link makes the private createRate return null, which the converter turns
        // into a null result.
        return rateTableEntity != null ? ENTITY_TO_RATE.apply(createRate(rate, rateTableEntity)) : null;
    }

    private RateEntity createRate(final Rate rate, final RateTableEntity rateTableEntity) {
        // The duplicate check runs before insert, so there is at most one rate per table and link.
        // For DEFAULT_RATE that means at most one per table.
        if (doesRateExist(rateTableEntity.getID(), rate.getLinkType(), rate.getLinkId())) {
            return null;
        }

        // The table column is filled with the entity itself, which links the rate to that row.
        return ao.create(RateEntity.class,
                new DBParam(RateEntity.RATE.RATE_TABLE_ID.name(), rateTableEntity),
                new DBParam(RateEntity.RATE.LINK_TYPE.name(), rate.getLinkType()),
                new DBParam(RateEntity.RATE.LINK_ID.name(), rate.getLinkId()),
                new DBParam(RateEntity.RATE.AMOUNT.name(), rate.getAmount())
        );
    }

    @Override
    public Rate updateRate(Rate rate) {
        // Only one default rate per rate table
        if (Rate.LinkType.DEFAULT_RATE.equals(rate.getLinkType())) {
            // Looks up the table's existing default rate, with the parent fallback in getRate.
            Rate defaultRate = getRate(rate.getRateTable(), rate.getLinkType(), rate.getLinkId());
            // A default rate with a different id blocks the update and returns null, so a second
            // default cannot replace the first.
            if (defaultRate != null && defaultRate.getId() != rate.getId()) {
                return null;
            }
        }

        RateEntity rateEntity = ao.get(RateEntity.class, rate.getId());

        // The amount changes only for rates on a global table. For other rates the row is left as
        // is and its current values are returned.
        if (rateEntity != null && isGlobalRateTable(ENTITY_TO_RATE_TABLE.apply(rateEntity.getRateTable()))) {
            rateEntity.setAmount(rate.getAmount());
            rateEntity.save();
        }

        return ENTITY_TO_RATE.apply(rateEntity);
    }

    @Override
    public boolean deleteRate(int id) {
        // An unknown id returns false and deletes nothing.
        RateEntity rateEntity = ao.get(RateEntity.class, id);

        if (rateEntity != null) {
            ao.delete(new RawEntity[]{rateEntity});

            return true;
        }

        return false;
    }

    @Override
    public Rate getRate(int id) {
        return ENTITY_TO_RATE.apply(ao.get(RateEntity.class, id));
    }

    @Override
    public Rate getRate(final RateTable rateTable, final Rate.LinkType linkType, final Integer linkId) {
        if (rateTable == null || linkType == null) {
            return null;
        }
        RateEntity rateEntity = findFirstRateEntity(rateTable, linkType, linkId);
        // If a scoped table has no matching rate, the lookup falls back to the parent's rate. For
        // example, parent rate 100 on a scoped table with discount 10 returns amount 90, as it
        // carries the scoped table's discount.
        if (rateEntity == null && rateTable.getParent() != null) {
            rateEntity = findFirstRateEntity(rateTable.getParent(), linkType, linkId);
            if (rateEntity != null && rateTable.getDiscount() != null) {
                // No save follows, so the discount is set only on the loaded parent entity that
                // ENTITY_TO_RATE then reads.
                rateEntity.getRateTable().setDiscount(rateTable.getDiscount());
            }
            return ENTITY_TO_RATE.apply(rateEntity);
        }
        return ENTITY_TO_RATE.apply(rateEntity);
    }

    /**
     * Uses the table's id only, so scoped tables match just rows linked directly to them.
     */
    private RateEntity findFirstRateEntity(RateTable rateTable, Rate.LinkType linkType, Integer linkId) {
        final RateEntity[] rateEntities =
                ao.find(RateEntity.class, getRatesByRateTableAndLinkQuery(rateTable.getId(), linkType, linkId).limit(1));

        if (rateEntities != null && rateEntities.length > 0) {
            return rateEntities[0];
        }

        return null;
    }

    @Override
    public Collection<Rate> getRates() {
        // Returns every rate row as a lazy view, which converts again on each iteration.
        return Collections2.transform(getRateEntitiesByQuery(Query.select(RateEntity.RATE.valuesToString())), ENTITY_TO_RATE);
    }

    @Override
    public boolean doesRateExist(int id) {
        Query query = new QueryBuilder()
                // id = {id}
                .add(new QueryBuilder.Clause(RateEntity.RATE.ID.name(), "=", id))
                .build();

        return ao.count(RateEntity.class, query) > 0;
    }

    @Override
    public boolean doesRateExist(int rateTableId, Rate.LinkType linkType, Integer linkId) {
        // Also used by createRate as the duplicate check before insert.
        return ao.count(RateEntity.class, getRatesByRateTableAndLinkQuery(rateTableId, linkType, linkId)) > 0;
    }

    /**
     * Selects every rate column for one table id, so rows can be converted without extra loads.
     */
    private Query getRatesByRateTableQuery(final int rateTableId) {
        return new QueryBuilder()
                // rate_table_id = {rateTableId}
                .add(new QueryBuilder.Clause(RateEntity.RATE.RATE_TABLE_ID.name(), "=", rateTableId))
                .build(RateEntity.RATE.valuesToString());
    }

    /**
     * Matches rates by table, link type and, except for default rates, link id.
     */
    private Query getRatesByRateTableAndLinkQuery(final int rateTableId, final Rate.LinkType linkType, final Integer linkId) {
        QueryBuilder queryBuilder = new QueryBuilder()
                // rate_table_id = {rateTableId}
                .add(new QueryBuilder.Clause(RateEntity.RATE.RATE_TABLE_ID.name(), "=", rateTableId))
                        // AND link_type = {linkType}
                .add(new QueryBuilder.Clause(RateEntity.RATE.LINK_TYPE.name(), "=", linkType));
        // For DEFAULT_RATE the link id is ignored. For example, a DEFAULT_RATE with link id 5
        // still matches a stored default whose link id is null.
        if (!Rate.LinkType.DEFAULT_RATE.equals(linkType)) {
            queryBuilder.add(new QueryBuilder.Clause(RateEntity.RATE.LINK_ID.name(), "=", linkId));
        }

        return queryBuilder.build();
    }

    /**
     * Rows are added in the order the stream delivers them, and the result is a plain list, not a
     * lazy view.
     */
    private Collection<RateEntity> getRateEntitiesByQuery(final Query query) {
        final Collection<RateEntity> rateEntities = Lists.newArrayList();

        ao.stream(RateEntity.class, query, new EntityStreamCallback<RateEntity, Integer>() {
            @Override
            public void onRowRead(RateEntity rateEntity) {
                rateEntities.add(rateEntity);
            }
        });

        return rateEntities;
    }
}
