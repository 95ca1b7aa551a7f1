/*
 * Converts between a JQL query and the simple search form for the account field. When reading a
 * query, it accepts only a where clause with exactly one clause on this field that resolves to
 * exactly one literal, and it wraps that literal as form parameters. When writing a query, it
 * turns each form value into a numeric account id, using the converter for string literals. It
 * then emits "field = id" for one id or "field in (ids)" for several.
 * doRelevantClausesFitFilterForm reuses the reading path to decide whether the form can show a
 * query.
 */
package com.pridedor.accounts.customfield.account;

import com.atlassian.jira.issue.customfields.searchers.transformer.AbstractCustomFieldSearchInputTransformer;
import com.atlassian.jira.issue.customfields.searchers.transformer.CustomFieldInputHelper;
import com.atlassian.jira.issue.customfields.view.CustomFieldParams;
import com.atlassian.jira.issue.customfields.view.CustomFieldParamsImpl;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.search.ClauseNames;
import com.atlassian.jira.issue.search.SearchContext;
import com.atlassian.jira.issue.search.searchers.transformer.SearchInputTransformer;
import com.atlassian.jira.issue.search.searchers.transformer.SimpleNavigatorCollectorVisitor;
import com.atlassian.jira.jql.operand.JqlOperandResolver;
import com.atlassian.jira.jql.operand.QueryLiteral;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.query.Query;
import com.atlassian.query.clause.Clause;
import com.atlassian.query.clause.TerminalClause;
import com.atlassian.query.clause.TerminalClauseImpl;
import com.atlassian.query.operand.MultiValueOperand;
import com.atlassian.query.operand.Operand;
import com.atlassian.query.operand.SingleValueOperand;
import com.atlassian.query.operator.Operator;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;

public class AccountCustomFieldTransformer extends AbstractCustomFieldSearchInputTransformer implements SearchInputTransformer {
    /**
     * Supplies the JQL names the collector visitor matches on, and the clause names used when
     * clauses are built.
     */
    private final ClauseNames clauseNames;
    private final JqlOperandResolver operandResolver;
    /**
     * Used only for string literals that must be turned into an account id, by id lookup or by key
     * lookup.
     */
    private final AccountIndexValueConverter accountIndexValueConverter;

    public AccountCustomFieldTransformer(String urlParameterName, CustomField field, ClauseNames clauseNames,
                                         CustomFieldInputHelper customFieldInputHelper, JqlOperandResolver operandResolver,
                                         AccountIndexValueConverter accountIndexValueConverter) {
        super(field, urlParameterName, customFieldInputHelper);
        this.clauseNames = clauseNames;
        this.operandResolver = operandResolver;
        this.accountIndexValueConverter = accountIndexValueConverter;
    }


    @Override
    protected CustomFieldParams getParamsFromSearchRequest(ApplicationUser searcher, Query query, SearchContext searchContext)
    {
        // Each early return of null means the form cannot represent the query: a null query, a
        // missing where clause, an invalid visitor result, a clause count other than one, or a
        // literal count other than one.
        if (query == null) {
            return null;
        }
        // Collects only terminal clauses on this field's JQL names, and isValid reports whether
        // the visitor accepted the surrounding clause structure.
        final SimpleNavigatorCollectorVisitor visitor = new SimpleNavigatorCollectorVisitor(clauseNames.getJqlFieldNames());
        if (query.getWhereClause() != null) {
            query.getWhereClause().accept(visitor);
            if (!visitor.isValid()) {
                return null;
            }
            final List<TerminalClause> clauses = visitor.getClauses();
            if (clauses.size() != 1) {
                return null;
            }
            final TerminalClause clause = clauses.get(0);
            // The operand is resolved into literals before they are counted, so "field in (1, 2)"
            // yields two literals and is rejected below, while "field = ACC" yields one.
            final List<QueryLiteral> literals = operandResolver.getValues(searcher, clause.getOperand(), clause);

            // exactly one value is expected
            if ((literals == null) || (literals.size() != 1)) {
                return null;
            }

            // otherwise we have a literal
            return new CustomFieldParamsImpl(getCustomField(), literals);
        }

        return null;
    }

    @Override
    protected Clause getClauseFromParams(ApplicationUser searcher, CustomFieldParams customFieldParams)
    {
        // Values that resolve to no account, and plain strings that are not all digits, are
        // skipped, so input made only of unknown keys leaves this list empty and the method
        // returns null.
        final List<Long> accountIds = new ArrayList<Long>();
        for (Object searchValue : customFieldParams.getAllValues())
        {
            // the value may be an account id or an account key
            Long accountId = null;
            if (searchValue instanceof QueryLiteral)
            {
                final QueryLiteral queryLiteral = (QueryLiteral) searchValue;
                // A numeric literal is used as the id directly, without looking the account up.
                if (queryLiteral.getLongValue() != null)
                {
                    accountId = queryLiteral.getLongValue();
                }
                else
                {
                    final String unknownAccount = queryLiteral.getStringValue();
                    // A string of digits is tried as an id first, and only then as a key. "42"
                    // becomes 42 only if account 42 exists; otherwise it is looked up as a key.
                    // The id lookup runs twice when it succeeds.
                    if (NumberUtils.isDigits(unknownAccount) && accountIndexValueConverter.convertToIndexValueId(Long.valueOf(unknownAccount)) != null)
                    {
                        accountId = accountIndexValueConverter.convertToIndexValueId(Long.valueOf(unknownAccount)).longValue();
                    }
                    else
                    {
                        final Integer accountIdByKey = accountIndexValueConverter.convertToIndexValueKey(unknownAccount);
                        if (accountIdByKey != null)
                        {
                            accountId = accountIdByKey.longValue();
                        }
                    }
                }
            }
            else if (NumberUtils.isDigits((String) searchValue))
            {
                accountId = Long.valueOf((String) searchValue);
            }

            if (accountId != null)
            {
                accountIds.add(accountId);
            }
        }


        // Example: values 5 and "ACC", where ACC resolves to 9, give "field in (5, 9)" with ids in
        // input order, while a single resolved value 5 gives "field = 5".
        if (accountIds.isEmpty())
        {
            return null;
        }
        else if (accountIds.size() == 1)
        {
            return createEqualsClause(searcher, accountIds.get(0));
        }
        else
        {
            return createInClause(searcher, accountIds);
        }
    }

    /**
     * Builds "field = id", using the clause name the inherited getClauseName picks for the
     * searcher.
     */
    Clause createEqualsClause(final ApplicationUser searcher, Long accountId)
    {
        final Operand operand = new SingleValueOperand(accountId);
        return new TerminalClauseImpl(getClauseName(searcher, clauseNames), Operator.EQUALS, operand);
    }

    /**
     * Builds "field in (ids)", keeping the ids in the order the values were read.
     */
    Clause createInClause(final ApplicationUser searcher, List<Long> accountIds)
    {
        final Operand operand = new MultiValueOperand(accountIds);
        return new TerminalClauseImpl(getClauseName(searcher, clauseNames), Operator.IN, operand);
    }

    /**
     * A query fits the simple form for this field when it has no clause on the field, or when the
     * form parameters can be read from it.
     */
    @Override
    public boolean doRelevantClausesFitFilterForm(final ApplicationUser searcher, final Query query, final SearchContext searchContext)
    {
        // This walk only checks whether any clause targets the field, and its validity is not
        // consulted because getParamsFromSearchRequest repeats the walk with its own checks.
        final SimpleNavigatorCollectorVisitor visitor = new SimpleNavigatorCollectorVisitor(clauseNames.getJqlFieldNames());
        if ((query != null) && (query.getWhereClause() != null))
        {
            query.getWhereClause().accept(visitor);
        }
        // Example: a query with no clause on this field fits, and "field = ACC" fits, but "field
        // in (1, 2)" does not because parsing returns null.
        return visitor.getClauses().isEmpty() || (getParamsFromSearchRequest(searcher, query, searchContext) != null);
    }
}
