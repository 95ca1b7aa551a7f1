/*
 * Declares lookups that turn a query literal, an account key, an account name or an account id
 * into the integer account id stored in the search index.
 */
package com.pridedor.accounts.customfield.account;

import com.atlassian.jira.jql.operand.QueryLiteral;
import com.atlassian.jira.jql.util.IndexValueConverter;

public interface AccountIndexValueConverter extends IndexValueConverter {
    String convertToIndexValue(final QueryLiteral rawValue);

    Integer convertToIndexValueKey(final String accountKey);

    Integer convertToIndexValueName(final String accountName);

    Integer convertToIndexValueId(final Long accountId);
}
