/*
 * Reads one account record from an XML import, given as a DOM node whose child elements hold the
 * account fields. Each getter passes a tag-name constant to getNodeValue, which returns the text
 * of the first matching element, or null when the element is absent. asMappings gathers all field
 * values under i18n label keys. Validation problems found for the record are collected in an
 * ErrorCollection that the object owns and that callers can add to.
 */
package com.pridedor.accounts.importer.impl;

import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLAccountImportData implements AccountImportData {

    /**
     * Each constant is an XML tag name that getNodeValue looks up. The lead username is read from
     * the "employeeId" element, not from a username element.
     */
    private static final String ACCOUNT_ID = "accountId";
    private static final String ACCOUNT_NAME = "accountName";
    private static final String CUSTOMER_ID = "customerId";
    private static final String CUSTOMER_NAME = "customerName";
    private static final String CONTACT = "customerContactName";
    private static final String CATEGORY_ID = "categoryId";
    private static final String CATEGORY_NAME = "categoryDescription";
    private static final String LEAD_USERNAME = "employeeId";
    private static final String LEAD_NAME = "employeeName";
    private static final String JIRA_PROJECT_KEYS = "jiraProjectKey";
    private static final String GLOBAL = "isGlobal";
    private static final String MONTHLY_BUDGET = "monthlyBudget";

    /**
     * Must be an org.w3c.dom.Element, because getNodeValue casts it on every read; any other node
     * type throws ClassCastException.
     */
    private Node node;
    /**
     * Starts empty and gathers the errors for this record only; addErrors and addError both append
     * to it.
     */
    private ErrorCollection errors = new SimpleErrorCollection();

    public XMLAccountImportData(Node node) {
        this.node = node;
    }

    public String getAccountKey() {
        return getNodeValue(ACCOUNT_ID);
    }

    public String getAccountName() {
        return getNodeValue(ACCOUNT_NAME);
    }

    public String getAccountLead() {
        return getNodeValue(LEAD_USERNAME);
    }

    public String getAccountLeadName() {
        return getNodeValue(LEAD_NAME);
    }

    @Override
    public String getMonthlyBudget() {
        return getNodeValue(MONTHLY_BUDGET);
    }


    @Override
    public Integer getMonthlyBudgetAsNumber() {
        String monthlyBudgetAsString = getNodeValue(MONTHLY_BUDGET);
        // A missing or blank element gives null. Other text is parsed as is, so "1500" gives 1500,
        // while "12.5" or " 1500 " (Integer.valueOf does not trim) throws NumberFormatException.
        return StringUtils.isBlank(monthlyBudgetAsString) ? null : Integer.valueOf(monthlyBudgetAsString);
    }

    @Override
    public String getCategoryName() {
        return getNodeValue(CATEGORY_NAME);
    }

    @Override
    public String getCategoryKey() {
        return getNodeValue(CATEGORY_ID);
    }

    @Override
    public String getCustomerKey() {
        return getNodeValue(CUSTOMER_ID);
    }

    @Override
    public String getCustomerName() {
        return getNodeValue(CUSTOMER_NAME);
    }

    @Override
    public String getProjectKeys() {
        return getNodeValue(JIRA_PROJECT_KEYS);
    }

    @Override
    public String getContact() {
        return getNodeValue(CONTACT);
    }

    public boolean isGlobal() {
        // Commons Lang gives true for text such as "true" or "yes" in any case; a missing element
        // (null) or any other text gives false.
        return BooleanUtils.toBoolean(getNodeValue(GLOBAL));
    }

    public void addErrors(ErrorCollection errors) {
        this.errors.addErrorCollection(errors);
    }

    public ErrorCollection getErrors() {
        return errors;
    }

    public void addError(String errorPrefix, String errorMessage) {
        this.errors.addError(errorPrefix, errorMessage);
    }

    /**
     * Values stay null for absent elements, except the global flag, which is always the string
     * "true" or "false".
     */
    public Map<String, String> asMappings() {
        HashMap<String, String> mapping = Maps.newHashMap();
        mapping.put("tempo-accounts.key.label", getAccountKey());
        mapping.put("tempo-accounts.name.label", getAccountName());
        mapping.put("tempo-accounts.lead.username.label", getAccountLead());
        mapping.put("tempo-accounts.lead.name.label", getAccountLeadName());
        mapping.put("tempo-accounts.customer.contact.simple", getContact());
        mapping.put("tempo-accounts.global.label", Boolean.toString(isGlobal()));
        mapping.put("tempo-accounts.category.key", getCategoryKey());
        mapping.put("tempo-accounts.category.name", getCategoryName());
        mapping.put("tempo-accounts.customer.key", getCustomerKey());
        mapping.put("tempo-accounts.customer.name", getCustomerName());
        mapping.put("tempo-accounts.jira.project.keys", getProjectKeys());
        mapping.put("tempo-accounts.monthlyBudget.label", getMonthlyBudget());
        return mapping;
    }

    private String getNodeValue(String fieldName) {
        // getElementsByTagName searches all descendants, not only direct children, in document
        // order. A nested element with the same tag can therefore match.
        final NodeList nodeList = ((Element) node).getElementsByTagName(fieldName);
        if (nodeList != null && nodeList.getLength() > 0) {
            // Takes the first match only. getTextContent joins all descendant text without
            // trimming, so an empty element gives "" rather than null.
            return nodeList.item(0).getTextContent();
        }
        return null;
    }
}
