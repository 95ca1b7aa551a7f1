/*
 * Builds the license and permission checks that the rate service runs before any rate operation,
 * each returned as a fresh error collection that is empty when the check passes and otherwise
 * holds one FORBIDDEN error with a translated message. Global checks ask the Tempo permission
 * manager about the currently authenticated user. The scoped view check first looks for a grant on
 * a specific account or its customer, then falls back to the global view check. The customer
 * permission manager is optional, and the six-argument constructor wires it as null.
 */
package com.pridedor.accounts.rates.impl;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.account.api.AccountService;
import com.pridedor.accounts.permission.api.AccountsAccessManager;
import com.pridedor.accounts.permission.api.CustomerPermissionManager;
import com.pridedor.accounts.rates.api.RateTable;
import com.pridedor.core.license.api.TempoCoreLicenseService;
import com.pridedor.core.permission.api.TempoPermissionManager;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.user.UserAuthenticationContext;

import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RateAccessValidationManager {
    /**
     * Used only by the scoped view check, to ask whether the user may manage one particular
     * account.
     */
    private final AccountsAccessManager accountsAccessManager;
    /**
     * When null, the customer budget-browse grant is never consulted and only the account and
     * global permissions count.
     */
    @Nullable
    private final CustomerPermissionManager customerPermissionManager;
    private final I18nResources i18nResources;
    private final TempoCoreLicenseService tempoCoreLicenseService;
    private final TempoPermissionManager tempoPermissionManager;
    private final AccountService accountService;
    private final UserAuthenticationContext userAuthenticationContext;

    /**
     * Both constructors are optional autowiring candidates, so Spring uses the one whose
     * dependencies it can satisfy, preferring the one with more arguments.
     */
    @Autowired(required = false)
    public RateAccessValidationManager(AccountsAccessManager accountsAccessManager,
                                       I18nResources i18nResources,
                                       TempoCoreLicenseService tempoCoreLicenseService,
                                       TempoPermissionManager tempoPermissionManager,
                                       AccountService accountService,
                                       UserAuthenticationContext userAuthenticationContext) {
        // Delegates with a null customer permission manager, which turns off the customer-level
        // grant path.
        this(accountsAccessManager, null, i18nResources, tempoCoreLicenseService, tempoPermissionManager, accountService, userAuthenticationContext);
    }

    @Autowired(required = false)
    public RateAccessValidationManager(AccountsAccessManager accountsAccessManager,
                                       @Nullable CustomerPermissionManager customerPermissionManager,
                                       I18nResources i18nResources,
                                       TempoCoreLicenseService tempoCoreLicenseService,
                                       TempoPermissionManager tempoPermissionManager,
                                       AccountService accountService,
                                       UserAuthenticationContext userAuthenticationContext) {
        this.accountsAccessManager = accountsAccessManager;
        this.customerPermissionManager = customerPermissionManager;
        this.i18nResources = i18nResources;
        this.tempoCoreLicenseService = tempoCoreLicenseService;
        this.tempoPermissionManager = tempoPermissionManager;
        this.accountService = accountService;
        this.userAuthenticationContext = userAuthenticationContext;
    }

    /**
     * Passes if any Tempo product has a valid license; otherwise adds one error under the
     * "license" key.
     */
    ErrorCollection validateLicense() {
        final ErrorCollection errorCollection = new SimpleErrorCollection();
        if (!tempoCoreLicenseService.hasAnyTempoProductValidLicense()) {
            errorCollection.addError(
                    "license", i18nResources.getText("tempo-accounts.license.missing"), ErrorCollection.Reason.FORBIDDEN);
        }
        return errorCollection;
    }

    /**
     * Requires GLOBAL_TEMPO_RATE_ADMINISTRATOR; the rate service uses this for deletes and for
     * every rate write.
     */
    ErrorCollection validateManageRatesPermission() {
        final ErrorCollection errorCollection = new SimpleErrorCollection();
        if (!this.hasGlobalPermission("GLOBAL_TEMPO_RATE_ADMINISTRATOR")) {
            errorCollection.addError("permission",
                    i18nResources.getText("tempo-accounts.error.permission.noManageRatesPermission"),
                    ErrorCollection.Reason.FORBIDDEN);
        }
        return errorCollection;
    }

    ErrorCollection validateManageAccountsPermission() {
        final ErrorCollection errorCollection = new SimpleErrorCollection();
        if (!hasManageAccountsPermission()) {
            errorCollection.addError("permission",
                    i18nResources.getText("tempo-accounts.error.permission.noManageAccountsPermission"),
                    ErrorCollection.Reason.FORBIDDEN);
        }
        return errorCollection;
    }

    /**
     * Boolean form used by the rate service to let account administrators manage rate tables that
     * have a parent, and to decide whether an account rate table is created on read.
     */
    boolean hasManageAccountsPermission() {
        return this.hasGlobalPermission("GLOBAL_TEMPO_ACCOUNT_ADMINISTRATOR");
    }

    /**
     * Global read check: either account administrators or rate administrators may view rates.
     */
    ErrorCollection validateViewRatesPermission() {
        final ErrorCollection errorCollection = new SimpleErrorCollection();
        if (!this.hasGlobalPermission("GLOBAL_TEMPO_ACCOUNT_ADMINISTRATOR") &&
                !this.hasGlobalPermission("GLOBAL_TEMPO_RATE_ADMINISTRATOR")) {
            errorCollection.addError("permission",
                    i18nResources.getText("tempo-accounts.error.permission.noManageAccountsOrRatesPermission"),
                    ErrorCollection.Reason.FORBIDDEN);
        }
        return errorCollection;
    }

    /**
     * Scope-aware read check. For an ACCOUNT scope with an id, the user passes immediately if they
     * can manage that account or may browse budgets for its customer. Every other case ends in the
     * global check, including other scope types, a null id, an account that cannot be loaded or no
     * grant. Example: a user who manages account 42 but holds no global permission passes for
     * (ACCOUNT, 42) and is refused for (ACCOUNT, 43).
     */
    public ErrorCollection validateViewRatesPermission(RateTable.ScopeType scopeType, Integer scopeId) {
        ErrorCollection errorCollection = new SimpleErrorCollection();
        if (scopeType == RateTable.ScopeType.ACCOUNT && scopeId != null) {
            ServiceOutcome<Account> account = accountService.getAccountById(scopeId);
            // A failed account lookup does not raise its own error; it only skips the per-account
            // grants.
            if (account.isValid()) {
                if (accountsAccessManager.hasManageAccountPermission(
                        userAuthenticationContext.getAuthenticatedUser(), account.get())
                ) {
                    return errorCollection;
                }
                if (customerPermissionManager != null && customerPermissionManager.hasUserCustomerPermission(
                        "tempo.books.customer.browse.budget",
                        userAuthenticationContext.getAuthenticatedUser(),
                        account.get().getCustomer())
                ) {
                    return errorCollection;
                }
            }
        }
        // The fallback errors are copied into the local collection, so the caller gets them as a
        // single collection.
        errorCollection.addErrorCollection(validateViewRatesPermission());
        return errorCollection;
    }

    /**
     * Every global check is evaluated for the user in the current authentication context.
     */
    private boolean hasGlobalPermission(String permissionKey) {
        return tempoPermissionManager.hasUserGlobalPermission(permissionKey, userAuthenticationContext.getAuthenticatedUser());
    }
}
