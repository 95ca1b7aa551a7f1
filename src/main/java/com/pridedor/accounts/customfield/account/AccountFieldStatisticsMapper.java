/*
 * Maps the account field for issue statistics. Indexed values, which hold account ids, are turned
 * back into Account objects, and accounts are ordered with the field's shared comparator. A
 * group's value is also turned into a search request. Both search values and JQL clauses use the
 * account id as a string: the group for account 7 searches the field for "7", and the null group
 * searches for an empty field.
 */
package com.pridedor.accounts.customfield.account;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.issue.customfields.statistics.AbstractCustomFieldStatisticsMapper;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.issue.search.SearchRequestAppender;
import com.atlassian.jira.issue.search.util.SearchRequestAddendumBuilder;
import com.atlassian.jira.issue.statistics.StatisticsMapper;
import com.atlassian.jira.jql.builder.JqlClauseBuilder;
import com.atlassian.jira.jql.builder.JqlQueryBuilder;
import com.atlassian.jira.jql.util.JqlCustomFieldId;
import com.atlassian.query.operator.Operator;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.account.api.AccountService;

import java.util.Comparator;

import org.apache.commons.lang.StringUtils;

public class AccountFieldStatisticsMapper extends AbstractCustomFieldStatisticsMapper
        implements SearchRequestAppender.Factory,
                   StatisticsMapper
{
    /**
     * JQL name of the form cf[10001], built once in the constructor from the custom field's
     * numeric id.
     */
    private final String clauseName;
    private final AccountService accountService;

    public AccountFieldStatisticsMapper(CustomField customField, AccountService accountService)
    {
        super(customField);
        this.accountService = accountService;
        // Example: a field whose id is 10001 gets the clause name "cf[10001]", which the appender
        // below uses for every clause.
        this.clauseName = "cf[" + customField.getIdAsLong() + "]";
    }

    @Override
    public Object getValueFromLuceneField(String documentValue)
    {
        if (StringUtils.isNotBlank(documentValue)) {
            // The index value is parsed as a double and truncated to an int, so "7" and "7.0" both
            // look up account 7. Both a blank value and an invalid outcome yield null.
            final ServiceOutcome<Account> account = accountService.getAccountById(new Double(documentValue).intValue());
            if (account.isValid()) {
                return account.getReturnedValue();
            }
        }
        return null;
    }

    @Override
    protected String getSearchValue(Object value)
    {
        // Any value that is not an Account, null included, gives null.
        if (value != null && value instanceof Account)
        {
            Account account = (Account) value;
            return Integer.toString(account.getId());
        }
        return null;
    }

    @Override
    public Comparator getComparator()
    {
        return AccountCustomField.ACCOUNT_COMPARATOR;
    }

    @Override
    public boolean isFieldAlwaysPartOfAnIssue()
    {
        return false;
    }

    @Override
    public SearchRequestAppender getSearchRequestAppender()
    {
        return new AccountSearchRequestAppender(getClauseName());
    }

    @Override
    public SearchRequest getSearchUrlSuffix(Object value, SearchRequest searchRequest)
    {
        // The inherited builder is tried first, and a query is built here only when it returns
        // null.
        SearchRequest searchUrlSuffix = super.getSearchUrlSuffix(value, searchRequest);
        if (searchUrlSuffix != null)
        {
            return searchUrlSuffix;
        }
        // Starts from the existing request's query, or from nothing when there is no request, and
        // ANDs the new condition onto it.
        final JqlClauseBuilder whereClauseBuilder = JqlQueryBuilder.newClauseBuilder((searchRequest != null ? searchRequest.getQuery() : null)).defaultAnd();
        String searchField = JqlCustomFieldId.toString(customField.getIdAsLong());
        if (value != null)
        {
            // An Account becomes its id string, so account 7 adds an equals condition on the field
            // with value "7".
            whereClauseBuilder.addStringCondition(searchField, getSearchValue(value));
        }
        else
        {
            // A null value stands for the "no account" group and is searched as the field being
            // empty.
            whereClauseBuilder.addEmptyCondition(searchField);
        }
        return new SearchRequest(whereClauseBuilder.buildQuery());
    }

    private String getClauseName()
    {
        return clauseName;
    }

    /**
     * Adds account clauses to an existing request through SearchRequestAddendumBuilder, which
     * calls back into appendNonNullItem or appendNullItem for each value.
     */
    private static class AccountSearchRequestAppender implements SearchRequestAddendumBuilder.AddendumCallback<Account>, SearchRequestAppender<Account> {
        private final String clauseName;

        AccountSearchRequestAppender(final String clauseName) {
            this.clauseName = clauseName;
        }

        @Override
        public SearchRequest appendInclusiveSingleValueClause(final Account customFieldValue, final SearchRequest searchRequest) {
            // Narrows the request to issues with this account, ANDed onto its current query.
            return SearchRequestAddendumBuilder.appendAndClause(customFieldValue, searchRequest, this);
        }

        @Override
        public SearchRequest appendExclusiveMultiValueClause(final Iterable<? extends Account> customFieldValues, final SearchRequest searchRequest) {
            // Excludes each given account by ANDing a negated clause for every value.
            return SearchRequestAddendumBuilder.appendAndNotClauses(customFieldValues, searchRequest, this);
        }

        @Override
        public void appendNonNullItem(Account customFieldValue, final JqlClauseBuilder jqlClauseBuilder) {
            // The equals clause is wrapped in its own sub-clause, so the builder combines or
            // negates it as one unit.
            jqlClauseBuilder.sub().addStringCondition(clauseName, Operator.EQUALS, Integer.toString(customFieldValue.getId())).endsub();
        }

        @Override
        public void appendNullItem(final JqlClauseBuilder jqlClauseBuilder) {
            jqlClauseBuilder.addEmptyCondition(clauseName);
        }
    }
}
