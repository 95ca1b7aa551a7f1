package com.pridedor.core.query;

import com.google.common.base.Joiner;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.java.ao.Query;
import net.java.ao.RawEntity;

/**
 * Builds an AO {@link Query} whose where clause is an AND of terms. A clause added as an OR clause
 * joins the last term instead of starting a new one, so "a, b, or c" gives "a AND (b OR c)".
 * Values become query parameters; enums are passed by name, as AO stores them.
 */
public class QueryBuilder {

    /**
     * Each inner list is one AND term whose clauses are ORed, e.g. [[a], [b, c]] gives "(a AND (b
     * OR c))".
     */
    private final List<List<Clause>> terms = Lists.newArrayList();
    /**
     * Insertion order is kept; a second alias for the same entity class replaces the first.
     */
    private final Map<Class<? extends RawEntity<?>>, String> aliases = Maps.newLinkedHashMap();

    public QueryBuilder add(Clause clause) {
        return add(clause, false);
    }

    public QueryBuilder add(Clause clause, boolean isOrClause) {
        // With no term yet, an OR clause starts the first term like a plain add.
        if (isOrClause && !terms.isEmpty()) {
            Iterables.getLast(terms).add(clause);
        } else {
            terms.add(Lists.newArrayList(clause));
        }
        return this;
    }

    /**
     * Adds the other builder's clauses as one parenthesised AND term; an empty builder adds nothing.
     */
    public QueryBuilder and(QueryBuilder group) {
        // The other builder's clauses are rendered now, so later changes to it are not seen here.
        return group.terms.isEmpty() ? this : add(group.toClause(), false);
    }

    /**
     * ORs the other builder's clauses, parenthesised, into the last term.
     */
    public QueryBuilder or(QueryBuilder other) {
        return other.terms.isEmpty() ? this : add(other.toClause(), true);
    }

    public QueryBuilder addAlias(Class<? extends RawEntity<?>> entityClass, String alias) {
        aliases.put(entityClass, alias);
        return this;
    }

    public Query build(String selectFields) {
        return withWhereAndAliases(Query.select(selectFields));
    }

    public Query build() {
        return withWhereAndAliases(Query.select());
    }

    private Query withWhereAndAliases(Query query) {
        // With no terms the query has no where clause at all, not an empty one.
        if (!terms.isEmpty()) {
            Clause where = toClause();
            query.where(where.sql, where.params.toArray());
        }
        // Aliases are applied even without a where clause.
        for (Map.Entry<Class<? extends RawEntity<?>>, String> alias : aliases.entrySet()) {
            query.alias(alias.getKey(), alias.getValue());
        }
        return query;
    }

    private Clause toClause() {
        List<String> andParts = Lists.newArrayList();
        List<Object> params = Lists.newArrayList();
        // Parameters are collected in the same order as the "?" placeholders appear in the SQL.
        for (List<Clause> term : terms) {
            List<String> orParts = Lists.newArrayList();
            for (Clause clause : term) {
                orParts.add(clause.sql);
                params.addAll(clause.params);
            }
            // A single-clause term is left unwrapped; several are joined with OR inside
            // parentheses.
            andParts.add(orParts.size() == 1 ? orParts.get(0) : "(" + Joiner.on(" OR ").join(orParts) + ")");
        }
        return new Clause("(" + Joiner.on(" AND ").join(andParts) + ")", params);
    }

    private static Object toParam(Object value) {
        // Enums are bound by name, e.g. a constant ACTIVE binds "ACTIVE", not its ordinal.
        return value instanceof Enum ? ((Enum<?>) value).name() : value;
    }

    /**
     * "field operator ?"; a null value compared with "=" or "!=" becomes IS NULL / IS NOT NULL.
     */
    public static class Clause {
        private final String sql;
        private final List<Object> params;

        public Clause(String field, String operator, Object value) {
            // Only "=" and "!=" rewrite a null value; any other operator binds the null as a
            // parameter.
            this(value == null && ("=".equals(operator) || "!=".equals(operator))
                            ? field + ("=".equals(operator) ? " IS NULL" : " IS NOT NULL")
                            : field + " " + operator + " ?",
                    value == null && ("=".equals(operator) || "!=".equals(operator))
                            ? Collections.emptyList()
                            : Collections.singletonList(toParam(value)));
        }

        protected Clause(String sql, List<Object> params) {
            this.sql = sql;
            this.params = params;
        }
    }

    /**
     * "field IN (?, ...)" or "field NOT IN (?, ...)"; an empty IN matches nothing, an empty NOT IN
     * everything.
     */
    public static class InClause<T> extends Clause {
        public InClause(String field, Collection<T> values) {
            this(field, values, false);
        }

        public InClause(String field, Collection<T> values, boolean notIn) {
            // Empty input needs a placeholder-free condition because "IN ()" is not valid SQL; the
            // IS NULL pair is always false (AND) or always true (OR).
            super(values.isEmpty()
                            ? notIn ? "(" + field + " IS NULL OR " + field + " IS NOT NULL)" : "(" + field + " IS NULL AND " + field + " IS NOT NULL)"
                            : field + (notIn ? " NOT IN (" : " IN (") + Joiner.on(", ").join(Collections.nCopies(values.size(), "?")) + ")",
                    Lists.newArrayList(Collections2.transform(values, QueryBuilder::toParam)));
        }
    }

    /**
     * "field IS NULL" or "field IS NOT NULL".
     */
    public static class NullClause extends Clause {
        public NullClause(String field) {
            this(field, false);
        }

        public NullClause(String field, boolean isNotNull) {
            super(field + (isNotNull ? " IS NOT NULL" : " IS NULL"), Collections.emptyList());
        }
    }
}
