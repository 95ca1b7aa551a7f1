/*
 * Implements the rate service by running each request through a fixed sequence of checks before it
 * reaches the persistence service. The license is checked first, then permission, then the input,
 * and the first check that yields errors ends the call with a failed outcome. Each check adds its
 * errors to one shared collection, so the failed outcome carries the errors gathered up to that
 * point. Deleting a rate table moves its child tables to the default table first. Reading a rate
 * table by scope may create one that inherits from the default table by calling createRateTable,
 * so the creation checks run again.
 */
package com.pridedor.accounts.rates.impl;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.account.api.AccountService;
import com.pridedor.accounts.rates.ao.RateAOService;
import com.pridedor.accounts.rates.api.Rate;
import com.pridedor.accounts.rates.api.RateService;
import com.pridedor.accounts.rates.api.RateTable;
import com.pridedor.accounts.rates.api.ScopedRateTable;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RateServiceImpl implements RateService {
    private final AccountService accountService;
    /**
     * Persistence layer: every read and write of rate tables and rates in this class goes through
     * it after validation.
     */
    private final RateAOService rateAOService;
    private final RateAccessValidationManager rateAccessValidationManager;
    private final RateValidationManager rateValidationManager;

    @Autowired
    public RateServiceImpl(
            AccountService accountService,
            RateAOService rateAOService,
            RateAccessValidationManager rateAccessValidationManager,
            RateValidationManager rateValidationManager
    ) {
        this.accountService = accountService;
        this.rateAOService = rateAOService;
        this.rateAccessValidationManager = rateAccessValidationManager;
        this.rateValidationManager = rateValidationManager;
    }

    /**
     * Checks run in this order: license, permission, table content, then duplicates, and only then
     * is the table persisted. The permission rule depends on the parent. Example: a user who is
     * only an account administrator may create a table whose parent is set, but gets FORBIDDEN for
     * a table with no parent.
     */
    @Override
    public ServiceOutcome<RateTable> createRateTable(RateTable rateTable) {
        // Validations
        ErrorCollection errorCollection = rateAccessValidationManager.validateLicense();
        if (errorCollection.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errorCollection, null);
        }

        // Rate tables without a parent require the manage rates permission,
        // rate tables with a parent may also be managed by account administrators
        if (rateTable != null && (rateTable.getParent() == null || !rateAccessValidationManager.hasManageAccountsPermission())) {
            errorCollection.addErrorCollection(rateAccessValidationManager.validateManageRatesPermission());
            if (errorCollection.hasAnyErrors()) {
                return ServiceOutcomeImpl.from(errorCollection, null);
            }
        }

        errorCollection.addErrorCollection(rateValidationManager.validateRateTable(rateTable));
        if (errorCollection.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errorCollection, null);
        }

        // The duplicate check comes after content validation, so it only sees tables that passed
        // validation.
        errorCollection.addErrorCollection(rateValidationManager.validateDuplicateRateTable(rateTable));
        if (errorCollection.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errorCollection, null);
        }


        return ServiceOutcomeImpl.ok(rateAOService.createRateTable(rateTable));
    }

    /**
     * Uses the same parent-dependent permission rule as createRateTable, then validates the
     * content. The stored table must exist under the given id before the update is written.
     */
    @Override
    public ServiceOutcome<RateTable> updateRateTable(RateTable rateTable) {
        // Validations
        ErrorCollection errorCollection = rateAccessValidationManager.validateLicense();
        if (errorCollection.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errorCollection, null);
        }

        if (rateTable != null && (rateTable.getParent() == null || !rateAccessValidationManager.hasManageAccountsPermission())) {
            errorCollection.addErrorCollection(rateAccessValidationManager.validateManageRatesPermission());
            if (errorCollection.hasAnyErrors()) {
                return ServiceOutcomeImpl.from(errorCollection, null);
            }
        }

        errorCollection.addErrorCollection(rateValidationManager.validateRateTable(rateTable));
        if (errorCollection.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errorCollection, null);
        }

        // Existence is checked after content validation, so a table that is both invalid and
        // missing reports only the content errors.
        errorCollection.addErrorCollection(rateValidationManager.validateRateTableExists(rateTable.getId()));
        if (errorCollection.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errorCollection, null);
        }

        return ServiceOutcomeImpl.ok(rateAOService.updateRateTable(rateTable));
    }

    /**
     * Unlike create and update, delete always requires the rate administrator permission, whatever
     * the table's parent is.
     */
    @Override
    public ServiceOutcome<Boolean> deleteRateTable(int id) {
        // Validations
        ErrorCollection errorCollection = rateAccessValidationManager.validateLicense();
        if (errorCollection.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errorCollection, null);
        }

        errorCollection.addErrorCollection(rateAccessValidationManager.validateManageRatesPermission());
        if (errorCollection.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errorCollection, null);
        }

        errorCollection.addErrorCollection(rateValidationManager.validateRateTableExists(id));
        if (errorCollection.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errorCollection, null);
        }

        // Runs only after the table is known to exist; its own rules live in the validation
        // manager.
        errorCollection.addErrorCollection(rateValidationManager.validateCanDeleteRateTable(id));
        if (errorCollection.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errorCollection, null);
        }

        // Move child rate tables to the default rate table
        Collection<RateTable> childRateTables = rateAOService.getRateTablesByParentId(id);
        if (childRateTables.size() > 0) {
            RateTable defaultRateTable = rateAOService.getDefaultRateTable();
            for (RateTable childRateTable : childRateTables) {
                RateTable rateTableToUpdate = new RateTable.Builder(childRateTable)
                        .parent(defaultRateTable)
                        .build();
                rateAOService.updateRateTable(rateTableToUpdate);
            }
        }

        // The outcome carries whatever boolean the persistence layer returns for the delete.
        return ServiceOutcomeImpl.ok(rateAOService.deleteRateTable(id));
    }

    /**
     * Read by id with the global view check; a missing table becomes a "rateTable" not-found error
     * and not a null result.
     */
    @Override
    public ServiceOutcome<RateTable> getRateTable(int id) {
        // Validations
        ErrorCollection errorCollection = rateAccessValidationManager.validateLicense();
        if (errorCollection.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errorCollection, null);
        }

        errorCollection.addErrorCollection(rateAccessValidationManager.validateViewRatesPermission());
        if (errorCollection.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errorCollection, null);
        }


        RateTable rateTable = rateAOService.getRateTable(id);
        if (rateTable == null) {
            errorCollection.addError("rateTable", rateValidationManager.getRateTableNotFoundErrorMessage());
            return ServiceOutcomeImpl.from(errorCollection, null);
        }

        return ServiceOutcomeImpl.ok(rateTable);
    }

    /**
     * Resolves the table for a scope. The scope-aware view check lets account managers and
     * customer budget viewers read it without global permission. If no table exists for the scope,
     * the call either returns the default table or creates a new one.
     */
    @Override
    public ServiceOutcome<RateTable> getRateTableByScope(RateTable.ScopeType scopeType, Integer scopeId) {
        // Validations
        ErrorCollection errorCollection = rateAccessValidationManager.validateLicense();
        if (errorCollection.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errorCollection, null);
        }

        errorCollection.addErrorCollection(rateAccessValidationManager.validateViewRatesPermission(scopeType, scopeId));
        if (errorCollection.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errorCollection, null);
        }

        errorCollection.addErrorCollection(rateValidationManager.validateScope(scopeType, scopeId));
        if (errorCollection.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errorCollection, null);
        }


        // Search for a rate table with the provided scope
        RateTable scopeRateTable = rateAOService.getRateTableByScope(scopeType, scopeId);
        // No table exists for the scope, so one is derived from the default table, which must
        // exist.
        if (scopeRateTable == null) {
            // Create a new rate table with the given scopeType and scopeId
            RateTable scopeParentRateTable = rateAOService.getDefaultRateTable();
            if (scopeParentRateTable == null) {
                errorCollection.addError("scopeParentRateTable", rateValidationManager.getParentRateTableNotFoundErrorMessage());
                return ServiceOutcomeImpl.from(errorCollection, null);
            }
            // For an account scope, if the account cannot be loaded or the user is not a global
            // account administrator, the default table itself is returned and nothing is created.
            // Example: a user with only a per-account grant reading account 42, which has no table
            // of its own, receives the default table.
            if (RateTable.ScopeType.ACCOUNT.equals(scopeType)) {
                ServiceOutcome<Account> accountById = accountService.getAccountById(scopeId);
                if (!accountById.isValid() || !rateAccessValidationManager.hasManageAccountsPermission()) {
                    return ServiceOutcomeImpl.ok(scopeParentRateTable);
                }
            }
            // The new table copies the default table's currency and name and uses the default
            // table as parent. It goes through createRateTable, so license, permission, validation
            // and duplicate checks run again. Because the parent is set, global account
            // administrators pass without rate administrator rights, while for non-account scopes
            // a user lacking both global permissions gets the creation errors back.
            return createRateTable(new RateTable.Builder(scopeParentRateTable.getCurrencyCode())
                    .scopeType(scopeType)
                    .scopeId(scopeId)
                    .parent(scopeParentRateTable)
                    .name(scopeParentRateTable.getName())
                    .build());
        } else {
            // An existing scope table is returned as stored, without creating anything.
            return ServiceOutcomeImpl.ok(scopeRateTable);
        }
    }

    /**
     * Returns the default table to users with the global view permission; if none is stored, a
     * "defaultRateTable" error is returned.
     */
    @Override
    public ServiceOutcome<RateTable> getDefaultRateTable() {
        // Validations
        ErrorCollection errorCollection = rateAccessValidationManager.validateLicense();
        if (errorCollection.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errorCollection, null);
        }

        errorCollection.addErrorCollection(rateAccessValidationManager.validateViewRatesPermission());
        if (errorCollection.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errorCollection, null);
        }


        RateTable defaultRateTable = rateAOService.getDefaultRateTable();
        if (defaultRateTable == null) {
            errorCollection.addError("defaultRateTable", rateValidationManager.getDefaultRateTableNotFoundErrorMessage());
            return ServiceOutcomeImpl.from(errorCollection, null);
        }

        return ServiceOutcomeImpl.ok(defaultRateTable);
    }

    /**
     * Lists all rate tables after the license and global view checks.
     */
    @Override
    public ServiceOutcome<Collection<RateTable>> getRateTables() {
        // Validations
        ErrorCollection errorCollection = rateAccessValidationManager.validateLicense();
        if (errorCollection.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errorCollection, null);
        }

        errorCollection.addErrorCollection(rateAccessValidationManager.validateViewRatesPermission());
        if (errorCollection.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errorCollection, null);
        }

        return ServiceOutcomeImpl.ok(rateAOService.getRateTables());
    }

    /**
     * Same checks as the other list reads, but failures use the single-argument outcome factory.
     */
    @Override
    public ServiceOutcome<Collection<ScopedRateTable>> getScopedRateTables(RateTable.ScopeType scopeType) {
        // Validations
        ErrorCollection errorCollection = rateAccessValidationManager.validateLicense();
        if (errorCollection.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errorCollection);
        }

        errorCollection.addErrorCollection(rateAccessValidationManager.validateViewRatesPermission());
        if (errorCollection.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errorCollection);
        }

        return ServiceOutcomeImpl.ok(rateAOService.getScopedRateTables(scopeType));
    }

    /**
     * Collects the scope ids whose tables have the given parent. It validates the scope type and
     * the parent's existence after the license and view checks.
     */
    @Override
    public ServiceOutcome<Collection<Integer>> getScopeIdsByParentAndScopeType(int parentId, RateTable.ScopeType scopeType) {
        // Validations
        ErrorCollection errorCollection = rateAccessValidationManager.validateLicense();
        if (errorCollection.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errorCollection, null);
        }

        errorCollection.addErrorCollection(rateAccessValidationManager.validateViewRatesPermission());
        if (errorCollection.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errorCollection, null);
        }

        errorCollection.addErrorCollection(rateValidationManager.validateScopeType(scopeType));
        if (errorCollection.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errorCollection, null);
        }

        errorCollection.addErrorCollection(rateValidationManager.validateParentRateTableExists(parentId));
        if (errorCollection.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errorCollection, null);
        }

        // Account ids found below are appended to this collection, which becomes the result.
        Collection<Integer> scopeIdsByParentAndScopeType = rateAOService.getScopeIdsByParentAndScopeType(parentId, scopeType);

        // Accounts with no table of their own are treated as children of the default table, so
        // they are added when the parent is the default. Example: if the default has id 1 and
        // accounts 5, 6 and 7 exist, and only 6 has its own table, then 5 and 7 are appended.
        // Whether 6 appears depends on its own table's parent.
        if (RateTable.ScopeType.ACCOUNT.equals(scopeType)) {
            RateTable defaultRateTable = rateAOService.getDefaultRateTable();
            if (defaultRateTable != null && parentId == defaultRateTable.getId()) {
                ServiceOutcome<Collection<Account>> accounts = accountService.getAllAccounts();
                // If loading all accounts fails, the result holds only the ids found by the parent
                // query.
                if (accounts.isValid()) {
                    for (Account account : accounts.get()) {
                        // Add the accounts which don't have their rate tables replaced
                        if (!rateAOService.doesScopeRateTableExist(RateTable.ScopeType.ACCOUNT, account.getId())) {
                            scopeIdsByParentAndScopeType.add(account.getId());
                        }
                    }
                }
            }
        }

        return ServiceOutcomeImpl.ok(scopeIdsByParentAndScopeType);
    }

    /**
     * Lists the global rate tables after the license and global view checks.
     */
    @Override
    public ServiceOutcome<Collection<RateTable>> getGlobalRateTables() {
        // Validations
        ErrorCollection errorCollection = rateAccessValidationManager.validateLicense();
        if (errorCollection.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errorCollection, null);
        }

        errorCollection.addErrorCollection(rateAccessValidationManager.validateViewRatesPermission());
        if (errorCollection.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errorCollection, null);

        }

        return ServiceOutcomeImpl.ok(rateAOService.getGlobalRateTables());
    }

    /**
     * Checks only the license, not any view permission. It fails with a "defaultRateTable" error
     * when no default table is stored.
     */
    @Override
    public ServiceOutcome<String> getDefaultCurrency() {
        ErrorCollection errorCollection = rateAccessValidationManager.validateLicense();
        if (errorCollection.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errorCollection, null);
        }
        RateTable defaultRateTable = rateAOService.getDefaultRateTable();
        if (defaultRateTable == null) {
            errorCollection.addError("defaultRateTable", rateValidationManager.getDefaultRateTableNotFoundErrorMessage());
            return ServiceOutcomeImpl.from(errorCollection, null);
        }
        return ServiceOutcomeImpl.ok(defaultRateTable.getCurrencyCode());
    }

    /**
     * Creating a rate always requires the rate administrator permission. The rate is validated
     * before its table id is read for the duplicate check.
     */
    @Override
    public ServiceOutcome<Rate> createRate(Rate rate) {
        // Validations
        ErrorCollection errorCollection = rateAccessValidationManager.validateLicense();
        if (errorCollection.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errorCollection, null);
        }

        errorCollection.addErrorCollection(rateAccessValidationManager.validateManageRatesPermission());
        if (errorCollection.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errorCollection, null);
        }

        errorCollection.addErrorCollection(rateValidationManager.validateRate(rate));
        if (errorCollection.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errorCollection, null);
        }

        // Validate if you can add a rate with a given rateTableId, linkType and linkId
        errorCollection.addErrorCollection(rateValidationManager.validateDuplicateRate(
                rate.getRateTable().getId(),
                rate.getLinkType(),
                rate.getLinkId()));
        if (errorCollection.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errorCollection, null);
        }


        return ServiceOutcomeImpl.ok(rateAOService.createRate(rate));
    }

    /**
     * Checks the rate exists before validating its content, so a missing rate is reported without
     * content errors. This duplicate check takes the rate's own id and its table object, while
     * createRate passes the table id.
     */
    @Override
    public ServiceOutcome<Rate> updateRate(Rate rate) {
        // Validations
        ErrorCollection errorCollection = rateAccessValidationManager.validateLicense();
        if (errorCollection.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errorCollection, null);
        }

        errorCollection.addErrorCollection(rateAccessValidationManager.validateManageRatesPermission());
        if (errorCollection.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errorCollection, null);
        }

        errorCollection.addErrorCollection(rateValidationManager.validateRateExists(rate.getId()));
        if (errorCollection.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errorCollection, null);
        }

        errorCollection.addErrorCollection(rateValidationManager.validateRate(rate));
        if (errorCollection.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errorCollection, null);
        }

        // Validate if you can update this rate with a given rateTable, linkType and linkId
        errorCollection.addErrorCollection(rateValidationManager.validateDuplicateRate(
                rate.getId(),
                rate.getRateTable(),
                rate.getLinkType(),
                rate.getLinkId()));
        if (errorCollection.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errorCollection, null);
        }

        return ServiceOutcomeImpl.ok(rateAOService.updateRate(rate));
    }

    /**
     * Read by id with the global view check; a missing rate becomes a "rate" not-found error.
     */
    @Override
    public ServiceOutcome<Rate> getRate(int id) {
        // Validations
        ErrorCollection errorCollection = rateAccessValidationManager.validateLicense();
        if (errorCollection.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errorCollection, null);
        }

        errorCollection.addErrorCollection(rateAccessValidationManager.validateViewRatesPermission());
        if (errorCollection.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errorCollection, null);
        }

        Rate rate = rateAOService.getRate(id);
        if (rate == null) {
            errorCollection.addError("rate", rateValidationManager.getRateNotFoundErrorMessage());
            return ServiceOutcomeImpl.from(errorCollection, null);
        }

        return ServiceOutcomeImpl.ok(rate);
    }

    /**
     * Lists all rates after the license and global view checks.
     */
    @Override
    public ServiceOutcome<Collection<Rate>> getRates() {
        // Validations
        ErrorCollection errorCollection = rateAccessValidationManager.validateLicense();
        if (errorCollection.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errorCollection, null);
        }

        errorCollection.addErrorCollection(rateAccessValidationManager.validateViewRatesPermission());
        if (errorCollection.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errorCollection, null);
        }

        return ServiceOutcomeImpl.ok(rateAOService.getRates());
    }
}
