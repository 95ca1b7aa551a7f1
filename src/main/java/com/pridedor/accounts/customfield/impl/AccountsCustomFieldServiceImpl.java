/*
 * Finds or lazily creates the single custom field that holds accounts, and reports its JQL search
 * name. getAccountCustomField reads the stored field id from AccountsConfigurationService. When no
 * id is stored it calls createAccountCustomField, which builds a global field, locks it as a
 * managed configuration item and stores the new id, so later calls look the field up instead of
 * creating another. getAccountCustomFieldSearchName builds on getAccountCustomField, so asking for
 * the search name can also create the field.
 */
package com.pridedor.accounts.customfield.impl;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.config.managedconfiguration.ConfigurationItemAccessLevel;
import com.atlassian.jira.config.managedconfiguration.ManagedConfigurationItem;
import com.atlassian.jira.config.managedconfiguration.ManagedConfigurationItemService;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.context.GlobalIssueContext;
import com.atlassian.jira.issue.context.JiraContextNode;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.google.common.collect.Lists;
import com.pridedor.accounts.configuration.AccountsConfigurationService;
import com.pridedor.accounts.customfield.api.AccountsCustomFieldService;
import com.pridedor.platform.api.i18n.I18nResources;

import org.apache.log4j.Logger;
import org.ofbiz.core.entity.GenericEntityException;

public class AccountsCustomFieldServiceImpl implements AccountsCustomFieldService {

    private final Logger log = Logger.getLogger(getClass());

    /**
     * Plugin module keys of the field type and searcher used when the field is created.
     */
    private static final String ACCOUNT_CUSTOMFIELD_KEY = "com.pridedor.tempo-accounts:accounts.customfield";
    private static final String ACCOUNT_CUSTOMFIELD_SEARCHER_KEY = "com.pridedor.tempo-accounts:accounts.searcher";
    /**
     * Used both as the created field's name and as the fallback search name.
     */
    private static final String ACCOUNT_CUSTOMFIELD_DEFAULT_NAME = "Account";

    private final CustomFieldManager customFieldManager;
    private final ManagedConfigurationItemService managedConfigurationItemService;
    private final AccountsConfigurationService accountsConfigurationService;
    private final I18nResources i18nResources;

    public AccountsCustomFieldServiceImpl(CustomFieldManager customFieldManager, ManagedConfigurationItemService managedConfigurationItemService, AccountsConfigurationService accountsConfigurationService, I18nResources i18nResources) {
        this.customFieldManager = customFieldManager;
        this.managedConfigurationItemService = managedConfigurationItemService;
        this.accountsConfigurationService = accountsConfigurationService;
        this.i18nResources = i18nResources;
    }

    @Override
    public ServiceOutcome<CustomField> getAccountCustomField() {
        final Long accountCustomFieldId = accountsConfigurationService.getAccountCustomFieldId();

        if (accountCustomFieldId == null) {
            return createAccountCustomField();
        } else {
            final CustomField customField = customFieldManager.getCustomFieldObject(accountCustomFieldId);
            if (customField != null) {
                return ServiceOutcomeImpl.ok(customField);
            }

            final String errorMsg = "Could not find account custom field with Id: " + accountCustomFieldId;
            log.error(errorMsg);
            ErrorCollection errorCollection = new SimpleErrorCollection();
            errorCollection.addErrorMessage(errorMsg);
            return ServiceOutcomeImpl.from(errorCollection, null);
        }
    }

    @Override
    public ServiceOutcome<String> getAccountCustomFieldSearchName() {
        final ServiceOutcome<CustomField> accountCustomField = getAccountCustomField();

        if (accountCustomField.isValid()) {
            return ServiceOutcomeImpl.ok("cf[" + accountCustomField.getReturnedValue().getIdAsLong() + "]");
        }

        return ServiceOutcomeImpl.ok(ACCOUNT_CUSTOMFIELD_DEFAULT_NAME);
    }

    private ServiceOutcome<CustomField> createAccountCustomField() {
        ErrorCollection errorCollection = new SimpleErrorCollection();
        try {
            // The field gets a global context and an issue type list holding a single null, which
            // Jira treats as all issue types.
            final CustomField customField = customFieldManager.createCustomField(
                    ACCOUNT_CUSTOMFIELD_DEFAULT_NAME,
                    i18nResources.getText("tempo-accounts.customfield.description"),
                    customFieldManager.getCustomFieldType(ACCOUNT_CUSTOMFIELD_KEY),
                    customFieldManager.getCustomFieldSearcher(ACCOUNT_CUSTOMFIELD_SEARCHER_KEY),
                    Lists.<JiraContextNode>newArrayList(GlobalIssueContext.getInstance()),
                    Lists.newArrayList((IssueType) null));

            if (customField != null) {
                // Runs before the id is saved, so the id is stored only after the field has been
                // locked.
                ensureCustomFieldIsManaged(customField);
                accountsConfigurationService.setAccountCustomFieldId(customField.getIdAsLong());
                return ServiceOutcomeImpl.ok(customField);
            }
        } catch (GenericEntityException e) {
            errorCollection.addErrorMessage(e.getMessage());
        }

        // Reached when creation returned null or threw; after an exception the outcome carries
        // both the exception message and this generic one.
        errorCollection.addErrorMessage(i18nResources.getText("tempo-accounts.error.create.customfield"));
        return ServiceOutcomeImpl.from(errorCollection, null);
    }

    /**
     * Leaves a field that is already managed untouched; otherwise it rebuilds the item as managed
     * with LOCKED access and saves it.
     */
    private void ensureCustomFieldIsManaged(CustomField customField) {
        ManagedConfigurationItem managedConfigurationItem = managedConfigurationItemService.getManagedCustomField(customField);
        if (!managedConfigurationItem.isManaged()) {
            final ManagedConfigurationItem updatedManagedConfigurationItem = managedConfigurationItem.newBuilder()
                    .setManaged(true)
                    .setConfigurationItemAccessLevel(ConfigurationItemAccessLevel.LOCKED)
                    .build();
            managedConfigurationItemService.updateManagedConfigurationItem(updatedManagedConfigurationItem);
        }
    }
}
