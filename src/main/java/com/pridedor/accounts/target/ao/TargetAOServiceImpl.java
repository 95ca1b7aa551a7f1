/*
 * Stores and reads targets as Active Objects entities, and turns each entity into a Target through
 * one shared mapping function. Create and update first check that an account-scoped target points
 * at an existing account row. Create also refuses a second target for the same scope type, scope
 * id and value type. Lookups build clauses on scope type and id (plus value type), stream the
 * matching rows in ascending id order into a list, and return a Guava view that maps each row when
 * it is read. Rejected input yields null rather than an exception.
 */
package com.pridedor.accounts.target.ao;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.pridedor.accounts.account.ao.AccountEntity;
import com.pridedor.accounts.target.api.Target;
import com.pridedor.core.query.QueryBuilder;

import java.util.Collection;

import net.java.ao.DBParam;
import net.java.ao.EntityStreamCallback;
import net.java.ao.Query;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TargetAOServiceImpl implements TargetAOService {
    private final ActiveObjects ao;

    @Autowired
    public TargetAOServiceImpl(ActiveObjects ao) {
        this.ao = ao;
    }

    @Override
    public Target createTarget(Target target) {
        // A target without a scope type cannot be stored, because the scope type column is not
        // null; nor can one without a value type, which the lookup below needs.
        if (target == null || target.getScopeType() == null || target.getValueType() == null) {
            return null;
        }

        // An account-scoped target must reference an existing account row, and the scope id is
        // used as that account entity's primary key.
        if (Target.ScopeType.ACCOUNT.equals(target.getScopeType())) {
            AccountEntity accountEntity = getAccountEntity(target.getScopeId());
            if (accountEntity == null) {
                return null;
            }
        }

        // Allows at most one target per scope type, scope id and value type; a second create for
        // the same three values returns null.
        Collection<Target> targets = getTargetsByScopeAndType(target.getScopeType(), target.getScopeId(), target.getValueType());
        if (!targets.isEmpty()) {
            return null; // Only one is allowed per scope type / id
        }

        // Each column is named by the matching TARGET constant, and the new row's id is assigned
        // on insert.
        TargetEntity entity = ao.create(TargetEntity.class,
                new DBParam(TargetEntity.TARGET.VALUE.name(), target.getValue()),
                new DBParam(TargetEntity.TARGET.VALUE_TYPE.name(), target.getValueType()),
                new DBParam(TargetEntity.TARGET.SCOPE_TYPE.name(), target.getScopeType()),
                new DBParam(TargetEntity.TARGET.SCOPE_ID.name(), target.getScopeId()));

        // Maps the new row back, so the returned Target carries the generated id.
        return ENTITY_TO_TARGET.apply(entity);
    }

    /**
     * Only the value is written. The stored row's value type, scope type and scope id stay as they
     * were, and the id inside the passed target selects which row changes.
     */
    @Override
    public Target updateTarget(Target target) {
        // Unlike create, a missing value type is not rejected here, because the value type is
        // never written.
        if (target == null || target.getScopeType() == null) {
            return null;
        }
        if (Target.ScopeType.ACCOUNT.equals(target.getScopeType())) {
            AccountEntity accountEntity = getAccountEntity(target.getScopeId());
            if (accountEntity == null) {
                return null;
            }
        }
        // If the entity lookup comes back null, the method returns null and inserts nothing.
        TargetEntity entity = getTargetEntity(target.getId());
        if (entity == null) {
            return null;
        }
        entity.setValue(target.getValue());
        // save() writes the setter change to the database; without it the new value would stay
        // only on the entity object.
        entity.save();

        return ENTITY_TO_TARGET.apply(entity);
    }

    @Override
    public Target getTargetById(int id) {
        // A null entity passes through the mapper, which returns null for it.
        return ENTITY_TO_TARGET.apply(getTargetEntity(id));
    }

    @Override
    public Collection<Target> getTargetsByScope(Target.ScopeType scopeType, int scopeId) {
        // Returns null, not an empty collection, when the scope type is missing.
        if (scopeType == null) {
            return null;
        }
        // The select lists every TARGET column, joined by commas, and rows come back in ascending
        // id order.
        Query query = getScopeQueryBuilder(scopeType, scopeId)
                .build(TargetEntity.TARGET.valuesToString())
                .order(TargetEntity.TARGET.ID + " ASC");

        return Collections2.transform(getTargetEntitiesByQuery(query), ENTITY_TO_TARGET);
    }

    @Override
    public Collection<Target> getTargetsByScopeAndType(Target.ScopeType scopeType, int scopeId, Target.ValueType valueType) {
        if (scopeType == null || valueType == null) {
            return null;
        }
        // Adds a value-type clause to the scope clauses; createTarget uses this lookup to detect a
        // duplicate.
        Query query = getScopeQueryBuilder(scopeType, scopeId)
                .add(new QueryBuilder.Clause(TargetEntity.TARGET.VALUE_TYPE.name(), "=", valueType))
                .build(TargetEntity.TARGET.valuesToString())
                .order(TargetEntity.TARGET.ID + " ASC");

        return Collections2.transform(getTargetEntitiesByQuery(query), ENTITY_TO_TARGET);
    }

    /**
     * Starts a query builder with clauses on scope type and scope id, which both list lookups then
     * extend.
     */
    private QueryBuilder getScopeQueryBuilder(Target.ScopeType scopeType, int scopeId) {
        return new QueryBuilder()
                .add(new QueryBuilder.Clause(TargetEntity.TARGET.SCOPE_TYPE.name(), "=", scopeType))
                .add(new QueryBuilder.Clause(TargetEntity.TARGET.SCOPE_ID.name(), "=", scopeId));
    }

    private TargetEntity getTargetEntity(int id) {
        return ao.get(TargetEntity.class, id);
    }

    private AccountEntity getAccountEntity(int id) {
        return ao.get(AccountEntity.class, id);
    }

    /**
     * Streams rows through a callback into an ArrayList, so the whole result is gathered before it
     * is returned. The callback's second type argument is the Integer primary-key type.
     */
    private Collection<TargetEntity> getTargetEntitiesByQuery(Query query) {
        final Collection<TargetEntity> targetEntities = Lists.newArrayList();

        ao.stream(TargetEntity.class, query, new EntityStreamCallback<TargetEntity, Integer>() {
            @Override
            public void onRowRead(TargetEntity targetEntity) {
                targetEntities.add(targetEntity);
            }
        });

        return targetEntities;
    }

    /**
     * Builds a Target from an entity and copies the generated id through the builder; a null
     * entity or a row without a scope type maps to null. Because Collections2.transform applies it
     * lazily, it runs again on each read of the returned collections.
     */
    private Function<TargetEntity, Target> ENTITY_TO_TARGET = new Function<TargetEntity, Target>() {
        @Override
        public Target apply(TargetEntity entity) {
            if (entity == null || entity.getScopeType() == null) {
                return null;
            }
            return new Target.Builder(entity.getValue(), entity.getValueType(), entity.getScopeType(), entity.getScopeId())
                    .id(entity.getID())
                    .build();
        }
    };
}
