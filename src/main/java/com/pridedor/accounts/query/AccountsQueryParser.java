/*
 * Turns a JQL string into an ActiveObjects Query over accounts, and also checks JQL and extracts
 * its ORDER BY part. buildAOQuery parses the string and first tries two joined
 * account/account-link shortcuts: a lone project clause, or an AND of exactly one project and one
 * status clause. When neither shortcut applies, parseClause walks the ClauseContainer tree
 * recursively into a QueryBuilder. Project, category type and price table clauses cannot be
 * expressed on the account table directly, so they first stream lookup queries through
 * ActiveObjects and turn the result into an account or category ID list. validateQuery uses the
 * same field names and value parsing to report field errors before a query is built.
 */
package com.pridedor.accounts.query;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.jira.jql.parser.DefaultJqlQueryParser;
import com.atlassian.jira.jql.parser.JqlParseException;
import com.atlassian.jira.jql.parser.JqlQueryParser;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.atlassian.query.clause.AndClause;
import com.atlassian.query.clause.Clause;
import com.atlassian.query.clause.OrClause;
import com.atlassian.query.clause.TerminalClause;
import com.atlassian.query.operand.EmptyOperand;
import com.atlassian.query.operand.Operand;
import com.atlassian.query.operator.Operator;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.pridedor.accounts.account.ao.AccountEntity;
import com.pridedor.accounts.attributes.ao.entity.CategoryEntity;
import com.pridedor.accounts.link.ao.AccountLinkEntity;
import com.pridedor.accounts.link.api.AccountLink;
import com.pridedor.accounts.rates.ao.RateAOService;
import com.pridedor.accounts.rates.ao.RateTableEntity;
import com.pridedor.accounts.rates.api.RateTable;
import com.pridedor.core.query.QueryBuilder;
import com.pridedor.platform.api.i18n.I18nResources;

import java.util.Collection;

import net.java.ao.EntityStreamCallback;
import net.java.ao.Query;

import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import static com.pridedor.accounts.account.ao.AccountEntity.ACCOUNT;
import static com.pridedor.accounts.attributes.ao.entity.AttributeEntity.ATTRIBUTE;
import static com.pridedor.accounts.attributes.ao.entity.CategoryEntity.CATEGORY;
import static com.pridedor.accounts.link.ao.AccountLinkEntity.ACCOUNT_LINK;
import static com.pridedor.accounts.rates.ao.RateTableEntity.RATE_TABLE;

/**
 * Spring creates this as a component and injects the three collaborators through the constructor.
 * Apart from them it holds no state, so one instance can serve repeated calls.
 */
@Component
public class AccountsQueryParser {
    /**
     * Runs the lookup streams on the link, rate table and category tables while parseClause
     * resolves the indirect fields.
     */
    private final ActiveObjects ao;
    /**
     * Supplies the default rate table that decides whether a price table filter also needs the
     * extra account list.
     */
    private final RateAOService rateAOService;
    /**
     * Resolves the localized error messages that validateClause adds.
     */
    private final I18nResources i18nResources;
    /**
     * Operand value that callers may give instead of a numeric ID, compared without regard to
     * case. For example, "project = global" becomes a test on the account GLOBAL column instead of
     * a link lookup.
     */
    public static final String GLOBAL_VALUE = "GLOBAL";

    @Autowired
    public AccountsQueryParser(final ActiveObjects ao, final RateAOService rateAOService, final I18nResources i18nResources) {
        this.ao = ao;
        this.rateAOService = rateAOService;
        this.i18nResources = i18nResources;
    }

    /**
     * For the JQL Query build a 'Query' that can be used by AO to query objects with.
     *
     * @param queryStr The query
     * @param select   The properties to select
     * @return The query
     */
    public Query buildAOQuery(String queryStr, String select) {

        // parseQuery returns null instead of throwing, so a parse failure is seen here as null.
        final com.atlassian.query.Query query = parseQuery(queryStr);
        if (query == null) {
            // Parses the string a second time through validateQuery only to get the parser's
            // message, which is stored under the "query" key, and throws it as the exception text.
            throw new IllegalArgumentException(validateQuery(queryStr).getErrors().get("query"));
        }

        Query aoQuery = null;

        // A query with no where clause, for example one that only has ORDER BY, gives an
        // unfiltered query over the selected columns.
        if (query.getWhereClause() == null) {
            aoQuery = new QueryBuilder().build(select);
        } else {
            final ClauseContainer clauseContainer = new ClauseContainer(query.getWhereClause());

            // The shortcut is tried only for a top-level project clause or a top-level AND. Either
            // helper returns null when its exact shape or operator is not met.
            if (ClauseContainer.ClauseType.TERMINAL.equals(clauseContainer.getClauseType()) && ClauseContainer.QueryField.PROJECT.equals(clauseContainer.getQueryField())) {
                aoQuery = parseProjectQuery(clauseContainer, select);
            } else if (ClauseContainer.ClauseType.AND.equals(clauseContainer.getClauseType())) {
                aoQuery = parseStatusAndProjectQuery(clauseContainer, select);
            }

            if (aoQuery == null) {
                // Fallback for every other shape and for shortcuts that returned null, such as
                // "project not in (...)" or "project = abc".
                aoQuery = parseClause(new QueryBuilder(), clauseContainer, false).build(select);
            }
        }

        return aoQuery;
    }

    /**
     * Add QueryBuilder.Clauses recursively
     *
     * @param queryBuilder    Current QueryBuilder
     * @param clauseContainer The clause container
     * @param isOrClause      True when adding Or clauses
     * @return The QueryBuilder
     */
    private QueryBuilder parseClause(final QueryBuilder queryBuilder, final ClauseContainer clauseContainer, final boolean isOrClause) {
        // Each call adds one node to the given builder and returns it. AND and OR nodes build
        // their children into a new builder first, so each group is attached to the parent as one
        // unit.
        switch (clauseContainer.getClauseType()) {
            case AND:
                // Children of an AND always get isOrClause false, even when the AND itself sits
                // inside an OR. Only the finished group is attached with or() in that case.
                QueryBuilder andQueryBuilder = new QueryBuilder();

                for (ClauseContainer andClauseContainer : clauseContainer.getChildClauses()) {
                    andQueryBuilder = parseClause(andQueryBuilder, andClauseContainer, false);
                }

                if (isOrClause) {
                    queryBuilder.or(andQueryBuilder);
                } else {
                    queryBuilder.and(andQueryBuilder);
                }
                break;
            case OR:
                QueryBuilder orQueryBuilder = new QueryBuilder();

                // Children of an OR share one builder with isOrClause true. That builder is then
                // joined to the parent as one group, with AND, or with OR inside an OR.
                for (ClauseContainer orClause : clauseContainer.getChildClauses()) {
                    orQueryBuilder = parseClause(orQueryBuilder, orClause, true);
                }

                if (isOrClause) {
                    queryBuilder.or(orQueryBuilder);
                } else {
                    queryBuilder.and(orQueryBuilder);
                }
                break;
            case TERMINAL:
                final TerminalClause terminalClause = (TerminalClause) clauseContainer.getClause();
                final ClauseContainer.QueryField queryField = clauseContainer.getQueryField();

                // A terminal whose field ClauseContainer cannot map to a QueryField adds nothing,
                // and the builder is returned as it was.
                if (queryField != null) {
                    final String fieldName = queryField.getField();
                    final Operator operator = terminalClause.getOperator();
                    final Operand operand = terminalClause.getOperand();
                    // Status values are upper-cased before cleaning, so "status = open" compares
                    // with OPEN. The other fields keep the case they were given.
                    final String operandValueStr = cleanFieldValue(ClauseContainer.QueryField.STATUS.equals(queryField) ? StringUtils.upperCase(operand.getDisplayString()) : operand.getDisplayString());
                    // For a project clause, GLOBAL skips the link lookup below and falls through
                    // to the generic equals branch, which tests the GLOBAL column.
                    final boolean isGlobalFilter = GLOBAL_VALUE.equalsIgnoreCase(operandValueStr);

                    if (ClauseContainer.QueryField.PROJECT.equals(queryField) && !isGlobalFilter) {
                        // The lookup only considers links of project scope. Links of other scope
                        // types never add account IDs here.
                        final QueryBuilder projectQueryBuilder = new QueryBuilder().add(new QueryBuilder.Clause(ACCOUNT_LINK.SCOPE_TYPE.name(), "=", AccountLink.ScopeType.PROJECT));
                        boolean isNotInClause = false;

                        // For IS EMPTY the lookup keeps only the scope filter, so it finds every
                        // account with any project link, and the flag turns the result into NOT
                        // IN. IS NOT EMPTY keeps it as IN.
                        if (operand instanceof EmptyOperand && (Operator.IS.equals(operator) || Operator.IS_NOT.equals(operator))) {
                            isNotInClause = Operator.IS.equals(operator);
                        } else if (Operator.EQUALS.equals(operator) || Operator.NOT_EQUALS.equals(operator) || Operator.IN.equals(operator) || Operator.NOT_IN.equals(operator)) {
                            // "=" and "!=" go through the same IN list as IN and NOT IN. For
                            // example, "project = 10" becomes scope IN (10), and the negated
                            // operators only flip isNotInClause.
                            projectQueryBuilder.add(new QueryBuilder.InClause<>(ACCOUNT_LINK.SCOPE.name(), parseValuesForInQuery(operandValueStr)));

                            isNotInClause = Operator.NOT_EQUALS.equals(operator) || Operator.NOT_IN.equals(operator);
                        }

                        // Selects only the link ID and its account column, the values that
                        // getAccountIdsFromLink reads from each row.
                        final Collection<Integer> accountIds = getAccountIdsFromLink(projectQueryBuilder.build(ACCOUNT_LINK.ID.name() + "," + ACCOUNT_LINK.ACCOUNT_ID.name()));

                        // When no link matched, the list holds only -1, so the IN clause is never
                        // built from an empty list. With NOT IN that list excludes only ID -1.
                        queryBuilder.add(new QueryBuilder.InClause<>(ACCOUNT.ID.name(), (!accountIds.isEmpty()) ? accountIds : Lists.newArrayList(-1), isNotInClause), isOrClause);
                        // Leaves the switch at once, so for a non-global project clause the
                        // project scope restriction further down is not reached.
                        break;
                    } else if (ClauseContainer.QueryField.CATEGORYTYPE.equals(queryField)) {
                        final QueryBuilder categoryTypeQueryBuilder = new QueryBuilder();
                        boolean isNotInClause = false;
                        boolean checkEmptyCategory = false;

                        if (operand instanceof EmptyOperand && (Operator.IS.equals(operator) || Operator.IS_NOT.equals(operator))) {
                            // As with project, IS EMPTY negates the ID list. The lookup itself
                            // selects the categories that have a type.
                            isNotInClause = Operator.IS.equals(operator);
                            checkEmptyCategory = isNotInClause;

                            // Uses the same NullClause flag that IS NOT EMPTY produces for
                            // ordinary fields, so the lookup keeps categories whose type column is
                            // set.
                            categoryTypeQueryBuilder.add(new QueryBuilder.NullClause(CATEGORY.CATEGORY_TYPE_ID.name(), true));
                        } else if (Operator.EQUALS.equals(operator) || Operator.NOT_EQUALS.equals(operator) || Operator.IN.equals(operator) || Operator.NOT_IN.equals(operator)) {
                            isNotInClause = Operator.NOT_EQUALS.equals(operator) || Operator.NOT_IN.equals(operator);

                            // "categorytype in (1, 2)" looks up the categories whose type ID is 1
                            // or 2. The account clause below is then a test on category IDs.
                            categoryTypeQueryBuilder.add(new QueryBuilder.InClause<>(CATEGORY.CATEGORY_TYPE_ID.name(), parseValuesForInQuery(operandValueStr)));
                        }

                        final Collection<Integer> categoryIds = getCategoryIds(categoryTypeQueryBuilder.build(ATTRIBUTE.ID.name()));

                        // Accounts are matched by category ID, and -1 again keeps the list from
                        // being empty when no category qualified.
                        queryBuilder.add(new QueryBuilder.InClause<>(ACCOUNT.CATEGORY_ID.name(), (!categoryIds.isEmpty()) ? categoryIds : Lists.newArrayList(-1), isNotInClause), isOrClause);

                        if (checkEmptyCategory) {
                            // For IS EMPTY, accounts with no category at all are added with the
                            // flag true, the same flag the OR branch passes to its children.
                            queryBuilder.add(new QueryBuilder.NullClause(ACCOUNT.CATEGORY_ID.name()), true);
                        }
                    } else if (ClauseContainer.QueryField.PRICETABLE.equals(queryField)) {
                        final QueryBuilder priceTableQueryBuilder = new QueryBuilder();

                        if (operand instanceof EmptyOperand && (Operator.IS.equals(operator) || Operator.IS_NOT.equals(operator))) {
                            // IS EMPTY and IS NOT EMPTY do no lookup here. They become an ID test
                            // against the list holding only -1, negated for IS NOT EMPTY.
                            queryBuilder.add(new QueryBuilder.InClause<>(ACCOUNT.ID.name(), Lists.newArrayList(-1), Operator.IS_NOT.equals(operator)), isOrClause);
                        } else if (Operator.EQUALS.equals(operator) || Operator.NOT_EQUALS.equals(operator) || Operator.IN.equals(operator) || Operator.NOT_IN.equals(operator)) {
                            final boolean isNotInClause = Operator.NOT_EQUALS.equals(operator) || Operator.NOT_IN.equals(operator);
                            // The values come back from parseValuesForInQuery as Long where
                            // numeric. This is why the default table ID below is boxed as Long for
                            // contains to match.
                            final Collection<Object> rateTableIds = parseValuesForInQuery(operandValueStr);

                            // Selects account-scoped rate tables whose parent is one of the
                            // requested price tables. The scope ID of each such row is the account
                            // it belongs to.
                            priceTableQueryBuilder
                                    .add(new QueryBuilder.Clause(RATE_TABLE.SCOPE_TYPE.name(), "=", RateTable.ScopeType.ACCOUNT))
                                    .add(new QueryBuilder.InClause<>(RATE_TABLE.PARENT_ID.name(), rateTableIds));

                            final Collection<Integer> accountIds = getAccountIdsFromPriceTable(priceTableQueryBuilder.build(RATE_TABLE.ID.name() + "," + RATE_TABLE.SCOPE_ID.name()));

                            queryBuilder.add(new QueryBuilder.InClause<>(ACCOUNT.ID.name(), (!accountIds.isEmpty()) ? accountIds : Lists.newArrayList(-1), isNotInClause), isOrClause);

                            final RateTable defaultRateTable = rateAOService.getDefaultRateTable();

                            // When the default price table is among the requested values, a second
                            // account list is needed in addition to the accounts whose table
                            // points at it directly.
                            if (defaultRateTable != null && rateTableIds.contains(Long.valueOf(defaultRateTable.getId()))) {
                                // Finds every account-scoped rate table whose parent is set, using
                                // the same NullClause flag as IS NOT EMPTY.
                                final QueryBuilder globalPriceTableQueryBuilder = new QueryBuilder()
                                        .add(new QueryBuilder.Clause(RATE_TABLE.SCOPE_TYPE.name(), "=", RateTable.ScopeType.ACCOUNT))
                                        .add(new QueryBuilder.NullClause(RATE_TABLE.PARENT_ID.name(), true));

                                final Collection<Integer> globalAccountIds = getAccountIdsFromPriceTable(globalPriceTableQueryBuilder.build(RATE_TABLE.ID.name() + "," + RATE_TABLE.SCOPE_ID.name()));

                                // Added with the opposite negation and the flag true. For example,
                                // "pricetable = <default id>" gives accounts pointing at the
                                // default table together with accounts NOT IN the set that has any
                                // parent set.
                                queryBuilder.add(new QueryBuilder.InClause<>(ACCOUNT.ID.name(), (!globalAccountIds.isEmpty()) ? globalAccountIds : Lists.newArrayList(-1), !isNotInClause), true);
                            }
                        }
                    } else if (Operator.EQUALS.equals(operator) || Operator.NOT_EQUALS.equals(operator)) {
                        if (isGlobalFilter) {
                            // The GLOBAL column is compared with true using the JQL operator's own
                            // display string, "=" or "!=".
                            queryBuilder.add(new QueryBuilder.Clause(ACCOUNT.GLOBAL.name(), operator.getDisplayString(), true), isOrClause);
                        } else {
                            // Numeric text is passed as an Integer so the column gets a number
                            // rather than a string. Other text such as a status is passed as the
                            // cleaned string.
                            final Integer operandValue = NumberUtils.isNumber(operandValueStr) ? Integer.valueOf(NumberUtils.toInt(operandValueStr)) : null;

                            queryBuilder.add(new QueryBuilder.Clause(fieldName, operator.getDisplayString(), (operandValue != null) ? operandValue : operandValueStr), isOrClause);
                        }
                    } else if (operand instanceof EmptyOperand && (Operator.IS.equals(operator) || Operator.IS_NOT.equals(operator))) {
                        // Ordinary fields map IS EMPTY to a NullClause with flag false and IS NOT
                        // EMPTY to one with flag true.
                        queryBuilder.add(new QueryBuilder.NullClause(fieldName, Operator.IS_NOT.equals(operator)), isOrClause);
                    } else if (Operator.IN.equals(operator) || Operator.NOT_IN.equals(operator)) {
                        // Values from a list such as "(1, 2)" are split and cleaned by
                        // parseValuesForInQuery. Numeric ones become Long and the rest stay
                        // strings.
                        queryBuilder.add(new QueryBuilder.InClause<>(fieldName, parseValuesForInQuery(operandValueStr), Operator.NOT_IN.equals(operator)), isOrClause);
                    }

                    // Restrict the account links to project scope
                    if (!isGlobalFilter && ClauseContainer.QueryField.PROJECT.equals(queryField)) {
                        queryBuilder.add(new QueryBuilder.Clause(ACCOUNT_LINK.SCOPE_TYPE.name(), Operator.EQUALS.getDisplayString(), AccountLink.ScopeType.PROJECT));
                    }
                }
                break;
        }

        return queryBuilder;
    }

    /**
     * Parse JQL Query
     *
     * @param queryStr The JQL Query
     * @return The parsed JQL Query, or null if it cannot be parsed
     */
    public com.atlassian.query.Query parseQuery(String queryStr) {
        // Returns null on a parse error instead of throwing, so callers must check for null.
        // buildAOQuery and parseOrderClause do this.
        try {
            // A new parser is created on each call, so nothing is shared between calls.
            final JqlQueryParser jqlQueryParser = new DefaultJqlQueryParser();

            return jqlQueryParser.parseQuery(queryStr);
        } catch (JqlParseException e) {
            // suppress
            return null;
        }
    }

    /**
     * Validate incoming the query.
     *
     * @param queryStr The JQL Query
     * @return The Error Collection
     */
    public ErrorCollection validateQuery(String queryStr) {
        // Errors from the where clause and from parsing are gathered into one collection. An empty
        // collection means the query passed.
        final ErrorCollection errorCollection = new SimpleErrorCollection();

        try {
            final JqlQueryParser jqlQueryParser = new DefaultJqlQueryParser();
            final com.atlassian.query.Query query = jqlQueryParser.parseQuery(queryStr);

            // An ORDER BY-only query has a null where clause, which validateClause treats as
            // having nothing to check.
            errorCollection.addErrorCollection(validateClause(query.getWhereClause()));
        } catch (JqlParseException e) {
            // Syntax errors are stored under the "query" key, which buildAOQuery reads when
            // parsing fails.
            errorCollection.addError("query", e.getMessage());
        }

        return errorCollection;
    }

    /**
     * Walks AND and OR nodes recursively and checks each terminal. Any other clause type, and
     * null, produce no errors.
     */
    private ErrorCollection validateClause(final Clause clause) {
        final ErrorCollection errorCollection = new SimpleErrorCollection();

        if (clause instanceof AndClause || clause instanceof OrClause) {
            for (final Clause childClause : clause.getClauses()) {
                errorCollection.addErrorCollection(validateClause(childClause));
            }
        } else if (clause instanceof TerminalClause) {
            final String field = clause.getName();

            // Field names are matched against the QueryField enum names after upper-casing. For
            // example, "Customer" is accepted as CUSTOMER, and an unknown name gives one error
            // without further checks.
            if (!EnumUtils.isValidEnum(ClauseContainer.QueryField.class, StringUtils.upperCase(field))) {
                errorCollection.addErrorMessage(i18nResources.getText("tempo-accounts.error.search.invalid.field.name", field));
            } else {
                final ClauseContainer.QueryField queryField = EnumUtils.getEnum(ClauseContainer.QueryField.class, StringUtils.upperCase(field));

                // Only these five ID-valued fields get the number check. Status and the other
                // fields accept any value here.
                if (ClauseContainer.QueryField.ID.equals(queryField) || ClauseContainer.QueryField.CUSTOMER.equals(queryField) || ClauseContainer.QueryField.CATEGORY.equals(queryField)
                        || ClauseContainer.QueryField.CATEGORYTYPE.equals(queryField) || ClauseContainer.QueryField.PROJECT.equals(queryField)) {
                    final Operator operator = ((TerminalClause) clause).getOperator();
                    final Operand operand = ((TerminalClause) clause).getOperand();
                    // The value is cleaned but not upper-cased, which is enough for the check,
                    // since GLOBAL is compared without regard to case.
                    final String operandValueStr = cleanFieldValue(operand.getDisplayString());

                    // Only the equality and list operators are checked. IS EMPTY and other
                    // operators pass without a value check.
                    if (Operator.EQUALS.equals(operator) || Operator.NOT_EQUALS.equals(operator) || Operator.IN.equals(operator) || Operator.NOT_IN.equals(operator)) {
                        final Collection<Object> values = parseValuesForInQuery(operandValueStr);

                        for (Object value : values) {
                            // GLOBAL is accepted in place of a number.
                            if (!(value instanceof Number) && !GLOBAL_VALUE.equalsIgnoreCase(String.valueOf(value))) {
                                // One error is added per bad value, so "customer in (a, b)"
                                // reports two errors.
                                errorCollection.addErrorMessage(i18nResources.getText("tempo-accounts.error.search.field.not.number", value, field));
                            }
                        }
                    }
                }

            }
        }

        return errorCollection;
    }

    /**
     * Parse order by clause in string format
     *
     * @param queryStr The JQL Query
     * @return The order by clause
     */
    public String parseOrderClause(String queryStr) {
        // A query that fails to parse yields null here instead of an exception.
        final com.atlassian.query.Query query = parseQuery(queryStr);

        if (query != null && query.getOrderByClause() != null && query.getOrderByClause().getSearchSorts() != null && !query.getOrderByClause().getSearchSorts().isEmpty()) {
            // All sort terms are joined with ", " and upper-cased as a whole. The result is null
            // when there is no ORDER BY or it has no sorts.
            return StringUtils.upperCase(StringUtils.join(query.getOrderByClause().getSearchSorts(), ", "));
        }

        return null;
    }

    /**
     * Build the AO Query for the Project Query
     *
     * @param clauseContainer The ClauseContainer
     * @param select          The selection string
     * @return The AO Query
     */
    private Query parseProjectQuery(final ClauseContainer clauseContainer, final String select) {
        // Only "project = <number>" or a non-empty "project in (...)" gives a clause. Any other
        // form returns null so that buildAOQuery falls back to parseClause.
        final QueryBuilder.Clause projectClause = parseInOrEqualsProjectQueryClause(clauseContainer);

        if (projectClause != null) {
            // Joins the account table to the account link table under their aliases and keeps only
            // links of project scope. Here the scope type is compared as its enum name string.
            return new QueryBuilder()
                    .add(new QueryBuilder.Clause(ACCOUNT_LINK.getAlias(true) + ACCOUNT_LINK.SCOPE_TYPE.name(), "=", AccountLink.ScopeType.PROJECT.name()))
                    .add(projectClause)
                    .build(select).alias(AccountEntity.class, ACCOUNT.getAlias()).alias(AccountLinkEntity.class, ACCOUNT_LINK.getAlias())
                    .join(AccountLinkEntity.class, ACCOUNT.getAlias(true) + ACCOUNT.ID.name() + "=" + ACCOUNT_LINK.getAlias(true) + ACCOUNT_LINK.ACCOUNT_ID.name());
        }

        return null;
    }

    /**
     * Build the AO Query for the Status + Project Query
     *
     * @param clauseContainer The ClauseContainer
     * @param select          The selection string
     * @return The AO Query
     */
    private Query parseStatusAndProjectQuery(final ClauseContainer clauseContainer, final String select) {
        QueryBuilder.Clause statusClause = null;
        QueryBuilder.Clause projectClause = null;

        // The shortcut needs an AND with exactly two children. If both are project clauses the
        // status clause stays null, and null is returned.
        if (ClauseContainer.ClauseType.AND.equals(clauseContainer.getClauseType()) && clauseContainer.getChildClauses().size() == 2) {
            for (ClauseContainer clause : clauseContainer.getChildClauses()) {
                if (ClauseContainer.QueryField.PROJECT.equals(clause.getQueryField())) {
                    projectClause = parseInOrEqualsProjectQueryClause(clause);
                } else if (ClauseContainer.QueryField.STATUS.equals(clause.getQueryField())) {
                    statusClause = parseInOrEqualsStatusQueryClause(clause);
                }
            }
        }

        // Both halves must have produced a clause, so "status != x AND project = 1" falls back to
        // the general parser.
        if (statusClause != null && projectClause != null) {
            return new QueryBuilder()
                    .add(new QueryBuilder.Clause(ACCOUNT_LINK.getAlias(true) + ACCOUNT_LINK.SCOPE_TYPE.name(), "=", AccountLink.ScopeType.PROJECT.name()))
                    .add(projectClause)
                    .add(statusClause)
                    .build(select).alias(AccountEntity.class, ACCOUNT.getAlias()).alias(AccountLinkEntity.class, ACCOUNT_LINK.getAlias())
                    .join(AccountLinkEntity.class, ACCOUNT.getAlias(true) + ACCOUNT.ID.name() + "=" + ACCOUNT_LINK.getAlias(true) + ACCOUNT_LINK.ACCOUNT_ID.name());
        }

        return null;
    }

    /**
     * Parse ClauseContainer and build the QueryBuilder clause
     *
     * @param clauseContainer The ClauseContainer
     * @return The QueryBuilder.Clause
     */
    private QueryBuilder.Clause parseInOrEqualsProjectQueryClause(final ClauseContainer clauseContainer) {
        if (ClauseContainer.ClauseType.TERMINAL.equals(clauseContainer.getClauseType())) {
            final TerminalClause terminalClause = (TerminalClause) clauseContainer.getClause();
            final Operand operand = terminalClause.getOperand();
            final ClauseContainer.QueryField queryField = clauseContainer.getQueryField();
            final String fieldValue = cleanFieldValue(operand.getDisplayString());

            if (ClauseContainer.QueryField.PROJECT.equals(queryField)) {
                // Equality only counts when the cleaned value is numeric, and it is compared as a
                // long. "project = abc" returns null.
                if (Operator.EQUALS.equals(terminalClause.getOperator()) && NumberUtils.isNumber(fieldValue)) {
                    return new QueryBuilder.Clause(ACCOUNT_LINK.getAlias(true) + ACCOUNT_LINK.SCOPE.name(), "=", NumberUtils.toLong(fieldValue));
                } else if (Operator.IN.equals(terminalClause.getOperator())) {
                    final Collection<Object> projectIds = parseValuesForInQuery(fieldValue);

                    // An empty list gives null, so the general parser handles it instead.
                    if (!projectIds.isEmpty()) {
                        return new QueryBuilder.InClause<>(ACCOUNT_LINK.getAlias(true) + ACCOUNT_LINK.SCOPE.name(), projectIds);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Parse ClauseContainer and build the QueryBuilder clause
     *
     * @param clauseContainer The ClauseContainer
     * @return The QueryBuilder.Clause
     */
    private QueryBuilder.Clause parseInOrEqualsStatusQueryClause(final ClauseContainer clauseContainer) {
        if (ClauseContainer.ClauseType.TERMINAL.equals(clauseContainer.getClauseType())) {
            final TerminalClause terminalClause = (TerminalClause) clauseContainer.getClause();
            final Operand operand = terminalClause.getOperand();
            final ClauseContainer.QueryField queryField = clauseContainer.getQueryField();
            final String fieldValue = cleanFieldValue(operand.getDisplayString());

            if (ClauseContainer.QueryField.STATUS.equals(queryField)) {
                // Upper-cased before the blank check, so "status = open" becomes OPEN.
                final String statusValue = StringUtils.upperCase(fieldValue);

                // A blank value, or an operator other than = or IN, gives null so the shortcut is
                // not used.
                if (StringUtils.isNotBlank(statusValue)) {
                    if (Operator.EQUALS.equals(terminalClause.getOperator())) {
                        return new QueryBuilder.Clause(ACCOUNT.getAlias(true) + ACCOUNT.STATUS.name(), "=", statusValue);
                    } else if (Operator.IN.equals(terminalClause.getOperator())) {
                        return new QueryBuilder.InClause<>(ACCOUNT.getAlias(true) + ACCOUNT.STATUS.name(), parseValuesForInQuery(statusValue));
                    }
                }
            }
        }

        return null;
    }

    /**
     * Build collection for AO IN clause
     *
     * @param value str values separated by a comma
     * @return the collection
     */
    private Collection<Object> parseValuesForInQuery(final String value) {
        final Collection<Object> values = Lists.newArrayList();

        // Null gives an empty list. StringUtils.split also drops empty pieces, so "1,,2" yields
        // two values.
        if (value != null) {
            for (String splitValue : StringUtils.split(value, ",")) {
                final String cleanValue = cleanFieldValue(splitValue);

                // Each piece is cleaned again. For example, the display string ("10", "20") first
                // loses its outer parentheses and quotes, then splits into 10" and  "20, and these
                // clean to the Longs 10 and 20.
                values.add(NumberUtils.isNumber(cleanValue) ? Long.valueOf(NumberUtils.toLong(cleanValue)) : cleanValue);
            }
        }

        return values;
    }

    /**
     * Strip unwanted characters
     *
     * @param value the current value
     * @return the cleaned up value
     */
    private String cleanFieldValue(final String value) {
        // Trims whitespace, then strips any run of brackets, backslashes, double quotes and
        // parentheses from both ends only. Characters in the middle stay, so "(1, 2)" becomes "1,
        // 2".
        return StringUtils.strip(StringUtils.trim(value), "[\\\"\\(\\)]");
    }

    /**
     * Return a set of account IDs
     *
     * @param query the query to run on the Account Link table
     * @return A set of account IDs
     */
    private Collection<Integer> getAccountIdsFromLink(final Query query) {
        // A HashSet, so an account linked to several matching projects is counted once.
        final Collection<Integer> accountIds = Sets.newHashSet();

        ao.stream(AccountLinkEntity.class, query, new EntityStreamCallback<AccountLinkEntity, Integer>() {
            @Override
            public void onRowRead(AccountLinkEntity accountLinkEntity) {
                accountIds.add(accountLinkEntity.getAccount().getID());
            }
        });

        return accountIds;
    }

    /**
     * Return a set of account IDs
     *
     * @param query the query to run on the Price Table
     * @return A set of account IDs
     */
    private Collection<Integer> getAccountIdsFromPriceTable(final Query query) {
        final Collection<Integer> accountIds = Sets.newHashSet();

        ao.stream(RateTableEntity.class, query, new EntityStreamCallback<RateTableEntity, Integer>() {
            @Override
            public void onRowRead(RateTableEntity rateTableEntity) {
                // The calling queries restrict rows to account-scoped rate tables, so the scope ID
                // is read as an account ID.
                accountIds.add(rateTableEntity.getScopeId());
            }
        });

        return accountIds;
    }

    /**
     * Return a set of category IDs
     *
     * @param query the query to run on the Category table
     * @return A set of category IDs
     */
    private Collection<Integer> getCategoryIds(final Query query) {
        final Collection<Integer> categoryIds = Sets.newHashSet();

        ao.stream(CategoryEntity.class, query, new EntityStreamCallback<CategoryEntity, Integer>() {
            @Override
            public void onRowRead(CategoryEntity categoryEntity) {
                // Only the category ID is kept. The caller matches it against the account category
                // column.
                categoryIds.add(categoryEntity.getID());
            }
        });

        return categoryIds;
    }
}
