/*
 * Wraps one parsed import row as a map from localized column header to raw cell text, and gives
 * typed getters over it plus an error collection that validation fills for this row. Each getter
 * translates a fixed i18n key into the current locale's header text, looks that header up in the
 * map and trims the value. A row therefore resolves its cells only when the labels of the locale
 * it was parsed under are active.
 */
package com.pridedor.accounts.importer.impl;

import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.google.common.collect.Maps;
import com.pridedor.platform.api.i18n.I18nResources;

import java.util.Map;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Internal class for bean containing the information about an account which will be imported.  Backed by a
 * {@link Map} of String to String, keyed by the localized column labels.
 *
 */
public class AccountImportDataImpl implements AccountImportData
{

    /**
     * Private copy of the row, so later changes to the caller's map do not alter this bean;
     * asMappings hands out a further copy.
     */
    private final Map<String, String> fields;
    /**
     * Gathers errors from both addError and addErrors for the whole life of the bean; getErrors
     * returns this same instance, not a copy.
     */
    private ErrorCollection errors = new SimpleErrorCollection();
    private I18nResources i18nResources;

    public AccountImportDataImpl(Map<String, String> accountFields,I18nResources i18nResources)
    {
        this.i18nResources = i18nResources;
        this.fields = Maps.newHashMap(accountFields);
    }

    @Override
    public String getAccountKey()
    {
        return getAttribute(fields, "tempo-accounts.key.label");
    }

    @Override
    public String getAccountName()
    {
        return getAttribute(fields, "tempo-accounts.name.label");
    }

    @Override
    public String getAccountLead()
    {
        return getAttribute(fields, "tempo-accounts.lead.username.label");
    }

    @Override
    public String getAccountLeadName()
    {
        return getAttribute(fields, "tempo-accounts.lead.name.label");
    }

    @Override
    public String getMonthlyBudget()
    {
        return getAttribute(fields, "tempo-accounts.monthlyBudget.label");
    }

    @Override
    public Integer getMonthlyBudgetAsNumber()
    {
        // A blank or missing budget yields null; otherwise the trimmed text is parsed, so "1500"
        // gives 1500 and a non-numeric value such as "1.5k" throws NumberFormatException.
        return StringUtils.isBlank(getMonthlyBudget()) ? null : Integer.valueOf(getMonthlyBudget());
    }

    @Override
    public String getCategoryName()
    {
        return getAttribute(fields, "tempo-accounts.category.name");
    }

    @Override
    public String getCategoryKey()
    {
        return getAttribute(fields, "tempo-accounts.category.key");
    }

    @Override
    public String getCustomerKey()
    {
        return getAttribute(fields, "tempo-accounts.customer.key");
    }

    @Override
    public String getCustomerName()
    {
        return getAttribute(fields, "tempo-accounts.customer.name");
    }


    @Override
    public String getProjectKeys()
    {
        return getAttribute(fields, "tempo-accounts.jira.project.keys");
    }

    @Override
    public String getContact()
    {
        return getAttribute(fields, "tempo-accounts.customer.contact.simple");
    }


    @Override
    public boolean isGlobal()
    {
        // A missing or blank cell becomes null and so false; "true" in any letter case gives true.
        return BooleanUtils.toBoolean(getAttribute(fields, "tempo-accounts.global.label"));
    }
    
    @Override
    public void addErrors(ErrorCollection errors)
    {
        this.errors.addErrorCollection(errors);
    }

    @Override
    public ErrorCollection getErrors()
    {
        return errors;
    }

    @Override
    public void addError(String errorPrefix, String errorMessage)
    {
        errors.addError(errorPrefix, errorMessage);
    }

    @Override
    public Map<String, String> asMappings()
    {
        return Maps.newHashMap(fields);
    }

    // Looks up the value stored under the localized label for the given i18n key
    private String getAttribute(Map<String, String> map, String key)
    {
        // Returns null both when the localized header is absent and when its cell is blank, so
        // callers cannot tell the two apart; a cell "  ACC1 " comes back as "ACC1".
        return map.containsKey(i18nResources.getText(key, new Object[0])) ? StringUtils.trimToNull(map.get(i18nResources.getText(key, new Object[0]))) : null;
    }

}
