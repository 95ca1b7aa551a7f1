/*
 * Renames the account custom field on behalf of a Jira administrator. renameCustomField gathers
 * permission and name errors together, then obtains the field through AccountsCustomFieldService,
 * which can create it if no field id is stored yet. It then updates the field through
 * CustomFieldManager and refreshes that manager. checkIfJiraAdmin supplies the permission half of
 * the validation.
 */
package com.pridedor.accounts.customfield.impl;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.pridedor.accounts.customfield.api.AccountsCustomFieldService;
import com.pridedor.core.permission.api.TempoPermissionManager;
import com.pridedor.platform.api.user.UserAuthenticationContext;

import org.apache.commons.lang3.StringUtils;

/**
 * Account custom field actions that require Jira administrator rights.
 */
public class AccountCustomFieldManager {

    private final AccountsCustomFieldService accountsCustomFieldService;
    private final CustomFieldManager customFieldManager;
    private final UserAuthenticationContext authContext;
    private final TempoPermissionManager tempoPermissionManager;

    public AccountCustomFieldManager(AccountsCustomFieldService accountsCustomFieldService, CustomFieldManager customFieldManager, UserAuthenticationContext authContext, TempoPermissionManager tempoPermissionManager) {
        this.accountsCustomFieldService = accountsCustomFieldService;
        this.customFieldManager = customFieldManager;
        this.authContext = authContext;
        this.tempoPermissionManager = tempoPermissionManager;
    }

    /**
     * Returns true only after the rename ran; every failure returns false inside the outcome
     * together with its errors. Both checks run before either result is examined, so a non-admin
     * sending a blank name gets both errors at once.
     */
    public ServiceOutcome<Boolean> renameCustomField(String newName) {
        ErrorCollection errors = new SimpleErrorCollection();
        errors.addErrorCollection(checkIfJiraAdmin());

        if (StringUtils.isBlank(newName)) {
            errors.addError("account", "Account CustomField name cannot be blank", ErrorCollection.Reason.VALIDATION_FAILED);
        }

        if (errors.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errors, false);
        }

        // Reached only after validation passes, so a rejected request never triggers the field
        // creation that the service performs when no field id is stored.
        final ServiceOutcome<CustomField> accountCustomFieldResult = accountsCustomFieldService.getAccountCustomField();
        if (!accountCustomFieldResult.isValid()) {
            return ServiceOutcomeImpl.from(accountCustomFieldResult.getErrorCollection(), false);
        }

        final CustomField accountCF = accountCustomFieldResult.getReturnedValue();
        // Passes the current description and searcher back unchanged, so only the name differs.
        customFieldManager.updateCustomField(accountCF.getIdAsLong(), newName, accountCF.getDescription(), accountCF.getCustomFieldSearcher());

        // Reloads the manager's custom field objects so that later lookups return the new name.
        customFieldManager.refresh();

        return ServiceOutcomeImpl.ok(true);
    }

    /**
     * Returns an empty collection for a global administrator, or one error keyed "user" otherwise;
     * the caller merges it into its own collection.
     */
    private ErrorCollection checkIfJiraAdmin() {
        ErrorCollection errorCollection = new SimpleErrorCollection();
        if (!tempoPermissionManager.hasUserGlobalPermission(GlobalPermissionKey.ADMINISTER.getKey(), authContext.getAuthenticatedUser())) {
            errorCollection.addError("user", "User is not JIRA Administrator");
        }
        return errorCollection;
    }
}
