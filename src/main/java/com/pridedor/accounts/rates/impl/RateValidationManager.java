/*
 * Checks rate tables and rates before they are stored or removed. Each method builds a fresh
 * SimpleErrorCollection of localized messages keyed by field name, mostly with the
 * VALIDATION_FAILED reason, and returns it empty when the input passes. Stored tables, rates and
 * the default table are looked up through RateAOService, and account scopes are resolved through
 * AccountService. The manage-accounts permission check is handed to RateAccessValidationManager.
 * Composite checks such as validateRateTable and validateRate merge smaller checks with
 * addErrorCollection, so one call can report several problems at once.
 */
package com.pridedor.accounts.rates.impl;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.account.api.AccountService;
import com.pridedor.accounts.rates.ao.RateAOService;
import com.pridedor.accounts.rates.api.Rate;
import com.pridedor.accounts.rates.api.RateTable;
import com.pridedor.platform.api.i18n.I18nResources;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RateValidationManager {
    private final AccountService accountService;
    private final I18nResources i18nResources;
    private final RateAOService rateAOService;
    private final RateAccessValidationManager rateAccessValidationManager;

    @Autowired
    public RateValidationManager(AccountService accountService, I18nResources i18nResources,
                                 RateAOService rateAOService, RateAccessValidationManager rateAccessValidationManager) {
        this.accountService = accountService;
        this.i18nResources = i18nResources;
        this.rateAOService = rateAOService;
        this.rateAccessValidationManager = rateAccessValidationManager;
    }

    /**
     * Null input yields only the invalid-table error. A table without a parent is global: it must
     * carry neither scope type nor scope id, and it needs a non-blank name of at most 32
     * characters, so a 33-character name fails. A table with a parent is scoped: its scope is
     * checked with the manage-permission flag on. Both kinds must have a currency code.
     */
    ErrorCollection validateRateTable(RateTable rateTable) {
        ErrorCollection errorCollection = new SimpleErrorCollection();
        if (rateTable == null) {
            errorCollection.addError("rateTable", i18nResources.getText("tempo-accounts.ratetable.error.invalid"), ErrorCollection.Reason.VALIDATION_FAILED);
        } else {
            if (rateTable.getParent() == null) {
                if (rateTable.getScopeType() != null || rateTable.getScopeId() != null) {
                    errorCollection.addError("parentRateTable", i18nResources.getText("tempo-accounts.ratetable.error.parent.invalid"), ErrorCollection.Reason.VALIDATION_FAILED);
                }

                if (StringUtils.isBlank(rateTable.getName())) {
                    errorCollection.addError("name", i18nResources.getText("tempo-accounts.ratetable.error.name.empty"), ErrorCollection.Reason.VALIDATION_FAILED);
                } else if (rateTable.getName().length() > 32) {
                    errorCollection.addError("name", i18nResources.getText("tempo-accounts.ratetable.error.name.too.long"), ErrorCollection.Reason.VALIDATION_FAILED);
                }
            } else {
                errorCollection.addErrorCollection(validateScope(rateTable.getScopeType(), rateTable.getScopeId(), true));
                // Only scope errors can be present at this point, so the parent is read from
                // storage only once the scope is valid.
                if (!errorCollection.hasAnyErrors()) {
                    RateTable parentRateTable = rateAOService.getRateTable(rateTable.getParent().getId());
                    if (parentRateTable == null) {
                        errorCollection.addError("parentRateTable", i18nResources.getText("tempo-accounts.ratetable.error.parent.notFound"), ErrorCollection.Reason.VALIDATION_FAILED);
                    } else if (parentRateTable.getParent() != null) {
                        errorCollection.addError("parentRateTable", i18nResources.getText("tempo-accounts.ratetable.error.parent.notGlobal"), ErrorCollection.Reason.VALIDATION_FAILED);
                    }
                }
            }
            if (rateTable.getCurrencyCode() == null) {
                errorCollection.addError("currencyCode", i18nResources.getText("tempo-accounts.ratetable.error.currency.null"), ErrorCollection.Reason.VALIDATION_FAILED);
            }
        }
        return errorCollection;
    }

    /**
     * Null yields only the invalid-rate error; otherwise the amount, table and link checks all run
     * and their errors accumulate.
     */
    ErrorCollection validateRate(Rate rate) {
        ErrorCollection errorCollection = new SimpleErrorCollection();
        if (rate == null) {
            errorCollection.addError("rate", i18nResources.getText("tempo-accounts.rate.error.invalid"), ErrorCollection.Reason.VALIDATION_FAILED);
        } else {
            // Zero is accepted; only amounts below zero are rejected.
            if (rate.getAmount() < 0.0D) {
                errorCollection.addError("rate", i18nResources.getText("tempo-accounts.rate.error.negative.value"), ErrorCollection.Reason.VALIDATION_FAILED);
            }

            if (rate.getRateTable() == null) {
                errorCollection.addError("rateTable", i18nResources.getText("tempo-accounts.ratetable.error.invalid"), ErrorCollection.Reason.VALIDATION_FAILED);
            } else {
                // The table is checked by id alone through storage, so a table object with an
                // unknown id is reported as not found.
                errorCollection.addErrorCollection(validateRateTableExists(rate.getRateTable().getId()));
            }

            errorCollection.addErrorCollection(validateRateLink(rate.getLinkType(), rate.getLinkId()));
        }
        return errorCollection;
    }

    ErrorCollection validateRateTableExists(int rateTableId) {
        ErrorCollection errorCollection = new SimpleErrorCollection();
        if (!rateAOService.doesRateTableExist(rateTableId)) {
            errorCollection.addError("rateTable", getRateTableNotFoundErrorMessage(), ErrorCollection.Reason.VALIDATION_FAILED);
        }
        return errorCollection;
    }

    /**
     * Same existence test as validateRateTableExists but with the parent-not-found message, still
     * keyed under rateTable.
     */
    ErrorCollection validateParentRateTableExists(int parentRateTableId) {
        ErrorCollection errorCollection = new SimpleErrorCollection();
        if (!rateAOService.doesRateTableExist(parentRateTableId)) {
            errorCollection.addError("rateTable", getParentRateTableNotFoundErrorMessage(), ErrorCollection.Reason.VALIDATION_FAILED);
        }
        return errorCollection;
    }

    ErrorCollection validateRateExists(int rateId) {
        ErrorCollection errorCollection = new SimpleErrorCollection();
        if (!rateAOService.doesRateExist(rateId)) {
            errorCollection.addError("rate", getRateNotFoundErrorMessage(), ErrorCollection.Reason.VALIDATION_FAILED);
        }
        return errorCollection;
    }

    /**
     * The duplicate test is left wholly to RateAOService.doesRateTableExist with the whole table;
     * an error means a matching table is already stored.
     */
    ErrorCollection validateDuplicateRateTable(RateTable rateTable) {
        ErrorCollection errorCollection = new SimpleErrorCollection();
        if (rateAOService.doesRateTableExist(rateTable)) {
            errorCollection.addError("rateTable", i18nResources.getText("tempo-accounts.ratetable.error.duplicate.ratetable"), ErrorCollection.Reason.VALIDATION_FAILED);
        }
        return errorCollection;
    }

    /**
     * Form for new rates: any stored rate on the same table and link counts as a duplicate. The
     * error is added without a reason, unlike most checks here.
     */
    ErrorCollection validateDuplicateRate(int rateTableId, Rate.LinkType linkType, Integer linkId) {
        ErrorCollection errorCollection = new SimpleErrorCollection();

        if (rateAOService.doesRateExist(rateTableId, linkType, linkId)) {
            errorCollection.addError("rate", i18nResources.getText("tempo-accounts.rate.error.duplicate"));
        }

        return errorCollection;
    }

    /**
     * Form for updates: the stored rate found for the table and link is a duplicate only when its
     * id differs from rateId. Example: updating rate 7 and finding rate 7 passes; finding rate 9
     * fails.
     */
    ErrorCollection validateDuplicateRate(int rateId, RateTable rateTable, Rate.LinkType linkType, Integer linkId) {
        ErrorCollection errorCollection = new SimpleErrorCollection();

        final Rate rateByRateTableAndLink = rateAOService.getRate(rateTable, linkType, linkId);
        if (rateByRateTableAndLink != null && rateByRateTableAndLink.getId() != rateId) {
            errorCollection.addError("rate", i18nResources.getText("tempo-accounts.rate.error.duplicate"));
        }

        return errorCollection;
    }

    /**
     * The default table is read on each call and compared by id; this method does not check that
     * any other id exists.
     */
    ErrorCollection validateCanDeleteRateTable(int rateTableId) {
        ErrorCollection errorCollection = new SimpleErrorCollection();
        if (rateTableId == rateAOService.getDefaultRateTable().getId()) {
            errorCollection.addError("rateTable", i18nResources.getText("tempo-accounts.ratetable.error.cannot.delete.default.ratetable"), ErrorCollection.Reason.VALIDATION_FAILED);
        }
        return errorCollection;
    }

    /**
     * Scope check that never applies the manage-permission check.
     */
    ErrorCollection validateScope(RateTable.ScopeType scopeType, Integer scopeId) {
        return validateScope(scopeType, scopeId, false);
    }

    /**
     * Starts from the scope type result, so a null type and a null id are both reported. Only
     * ACCOUNT scopes with an id are resolved: an unknown account gives a scope error. The
     * permission check runs only for a found account and only when validateManagePermission is
     * true.
     */
    private ErrorCollection validateScope(RateTable.ScopeType scopeType, Integer scopeId, boolean validateManagePermission) {
        ErrorCollection errorCollection = validateScopeType(scopeType);
        if (scopeId == null) {
            errorCollection.addError("scopeId", i18nResources.getText("tempo-accounts.ratetable.error.scopeId.invalid"), ErrorCollection.Reason.VALIDATION_FAILED);
        }

        if (RateTable.ScopeType.ACCOUNT.equals(scopeType) && scopeId != null) {
            ServiceOutcome<Account> accountById = accountService.getAccountById(scopeId);
            if (!accountById.isValid()) {
                errorCollection.addError("scope", i18nResources.getText("tempo-accounts.ratetable.error.scope.invalid"), ErrorCollection.Reason.VALIDATION_FAILED);
            } else if (validateManagePermission) {
                errorCollection.addErrorCollection(rateAccessValidationManager.validateManageAccountsPermission());
            }
        }

        return errorCollection;
    }

    ErrorCollection validateScopeType(RateTable.ScopeType scopeType) {
        ErrorCollection errorCollection = new SimpleErrorCollection();
        if (scopeType == null) {
            errorCollection.addError("scopeType", i18nResources.getText("tempo-accounts.ratetable.error.scopeType.invalid"), ErrorCollection.Reason.VALIDATION_FAILED);
        }
        return errorCollection;
    }

    private ErrorCollection validateRateLink(Rate.LinkType linkType, Integer linkId) {
        ErrorCollection errorCollection = new SimpleErrorCollection();
        // Since && binds tighter than ||, this fails when the type is missing, or when a type
        // other than DEFAULT_RATE has no link id. Example: DEFAULT_RATE with a null id passes;
        // another type with a null id fails.
        if (linkType == null || !Rate.LinkType.DEFAULT_RATE.equals(linkType) && linkId == null) {
            errorCollection.addError("link", i18nResources.getText("tempo-accounts.rate.error.link.invalid"), ErrorCollection.Reason.VALIDATION_FAILED);
        }
        return errorCollection;
    }

    /**
     * Each message getter looks up one fixed localization key per call and returns the translated
     * text.
     */
    String getRateTableNotFoundErrorMessage() {
        return i18nResources.getText("tempo-accounts.ratetable.error.notFound");
    }

    String getParentRateTableNotFoundErrorMessage() {
        return i18nResources.getText("tempo-accounts.ratetable.error.parent.notFound");
    }

    String getDefaultRateTableNotFoundErrorMessage() {
        return i18nResources.getText("tempo-accounts.ratetable.error.default.ratetable.not.found");
    }

    String getRateNotFoundErrorMessage() {
        return i18nResources.getText("tempo-accounts.rate.error.notFound");
    }

}
