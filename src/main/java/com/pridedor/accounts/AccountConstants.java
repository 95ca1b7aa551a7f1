/*
 * Shared constants: a data type wrapping Account, and custom-field codes 0 for inheritance and -1
 * for none.
 */
package com.pridedor.accounts;

import com.atlassian.jira.JiraDataType;
import com.atlassian.jira.JiraDataTypeImpl;
import com.pridedor.accounts.account.api.Account;

public interface AccountConstants {

    JiraDataType ACCOUNT_DATA_TYPE = new JiraDataTypeImpl(Account.class);

    Integer ACCOUNT_CUSTOMFIELD_INHERITANCE = 0;

    Integer ACCOUNT_CUSTOMFIELD_NONE = -1;
}
