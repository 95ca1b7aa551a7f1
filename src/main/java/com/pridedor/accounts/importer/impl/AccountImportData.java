package com.pridedor.accounts.importer.impl;

import com.atlassian.jira.util.ErrorCollection;

import java.util.Map;

/**
 * Internal interface for bean containing the information about an account which will be imported.  Backed by a
 * {@link Map} of String to String.
 *
 */
public interface AccountImportData
{
	String getAccountKey();

	String getAccountName();

	String getAccountLead();

	String getAccountLeadName();

	String getMonthlyBudget();

    /**
     * Numeric form of the monthly budget, or null when the column is blank.
     */
    Integer getMonthlyBudgetAsNumber();

	String getCategoryName();

	String getCategoryKey();

	String getCustomerKey();

	String getCustomerName();

	String getProjectKeys();

	String getContact();

	boolean isGlobal();

    /**
     * Error methods collect validation problems for this one row, so they can be reported together
     * with the account.
     */
    public void addErrors(ErrorCollection errors);

    public ErrorCollection getErrors();

    public void addError(String errorPrefix, String errorMessage);

    Map<String, String> asMappings();
}
