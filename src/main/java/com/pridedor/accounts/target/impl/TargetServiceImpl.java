/*
 * Runs permission and scope checks before handing target operations to the storage service, and
 * wraps every result in a ServiceOutcome, so failures come back as localized error messages rather
 * than nulls. Writes first need the manage-accounts permission and a valid target. For account
 * scope, the account must load through the account service and pass the caller's browse check.
 * Creation rejects a duplicate for the same scope and value type, and update requires that the
 * stored target is readable. Each successful write records a revenue-target analytics event.
 */
package com.pridedor.accounts.target.impl;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.account.api.AccountService;
import com.pridedor.accounts.account.impl.AccountValidationService;
import com.pridedor.accounts.analytics.AccountsAnalyticsService;
import com.pridedor.accounts.target.ao.TargetAOService;
import com.pridedor.accounts.target.api.Target;
import com.pridedor.accounts.target.api.TargetService;
import com.pridedor.platform.api.i18n.I18nResources;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TargetServiceImpl implements TargetService {
    /**
     * Event name sent to the analytics service after each successful create or update.
     */
    private static final String ANALYTICS_SET_REVENUE_TARGET = "Set Revenue Target";

    private final TargetAOService targetAOService;
    private final AccountService accountService;
    private final AccountValidationService accountValidationService;
    private final AccountsAnalyticsService accountsAnalyticsService;
    private final I18nResources i18nResources;

    @Autowired
    public TargetServiceImpl(TargetAOService targetAOService,
                             AccountService accountService,
                             AccountValidationService accountValidationService,
                             AccountsAnalyticsService accountsAnalyticsService,
                             I18nResources i18nResources) {
        this.targetAOService = targetAOService;
        this.accountService = accountService;
        this.accountValidationService = accountValidationService;
        this.accountsAnalyticsService = accountsAnalyticsService;
        this.i18nResources = i18nResources;
    }

    @Override
    public ServiceOutcome<Target> createTarget(Target target) {
        // Permission is checked before the target itself, so a caller lacking it gets only that
        // error.
        ErrorCollection errors = validateManageTarget(target);
        if (errors.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errors, null);
        }

        // Finds a duplicate here to report a scope error; the storage layer would only return null
        // for it. The null check covers a missing value type, for which the lookup returns null.
        Collection<Target> targets = targetAOService.getTargetsByScopeAndType(target.getScopeType(), target.getScopeId(), target.getValueType());
        if (targets != null && !targets.isEmpty()) {
            // Only one target is allowed per scope
            errors.addError("scope", i18nResources.getText("tempo-accounts.error.budget.duplicate.scope"));
            return ServiceOutcomeImpl.from(errors, null);
        }

        // Null here means the storage layer rejected the target, for example a missing value type,
        // an account row it cannot find, or a duplicate found by its own check.
        Target createdTarget = targetAOService.createTarget(target);

        if (createdTarget == null) {
            errors.addError("target", i18nResources.getText("tempo-accounts.error.budget.invalid"));
            return ServiceOutcomeImpl.from(errors, null);
        }

        // Tracked only after the target is stored; every failure returns earlier and records
        // nothing.
        accountsAnalyticsService.track(ANALYTICS_SET_REVENUE_TARGET);
        return ServiceOutcomeImpl.ok(createdTarget);
    }

    @Override
    public ServiceOutcome<Target> updateTarget(Target target) {
        ErrorCollection errors = validateManageTarget(target);
        if (errors.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errors, null);
        }
        // Loads the stored target by the incoming id and adds its errors, so an unknown id, or a
        // stored scope the caller cannot browse, stops the update. This means both the incoming
        // scope and the stored scope are validated.
        ServiceOutcome<Target> existingTarget = getTargetById(target.getId());
        errors.addErrorCollection(existingTarget.getErrorCollection());
        if (errors.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errors, null);
        }

        // Storage changes only the value, so a different scope or value type on the incoming
        // target has no effect.
        Target updatedTarget = targetAOService.updateTarget(target);

        if (updatedTarget == null) {
            errors.addError("target", i18nResources.getText("tempo-accounts.error.budget.invalid"));
            return ServiceOutcomeImpl.from(errors, null);
        }

        accountsAnalyticsService.track(ANALYTICS_SET_REVENUE_TARGET);
        return ServiceOutcomeImpl.ok(updatedTarget);
    }

    @Override
    public ServiceOutcome<Target> getTargetById(int id) {
        ErrorCollection errors = new SimpleErrorCollection();
        Target target = targetAOService.getTargetById(id);

        // A missing row gives a not-found error. Otherwise the stored scope is checked again, so a
        // caller without browse permission on the account gets errors instead of the target.
        if (target == null) {
            errors.addError("target", i18nResources.getText("tempo-accounts.error.budget.notfound"));
            return ServiceOutcomeImpl.from(errors, null);
        }

        errors.addErrorCollection(validateScope(target.getScopeType(), target.getScopeId()));

        if (errors.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errors, null);
        }

        return ServiceOutcomeImpl.ok(target);
    }

    @Override
    public ServiceOutcome<Collection<Target>> getTargetsByScope(Target.ScopeType scopeType, int scopeId) {
        ErrorCollection errors = validateScope(scopeType, scopeId);
        if (errors.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errors, null);
        }

        // The scope type is non-null here because validateScope reports a null one, so this
        // storage call does not take its null-returning branch.
        return ServiceOutcomeImpl.ok(targetAOService.getTargetsByScope(scopeType, scopeId));
    }

    @Override
    public ServiceOutcome<Collection<Target>> getTargetsByScopeAndType(Target.ScopeType scopeType, int scopeId, Target.ValueType valueType) {
        ErrorCollection errors = validateScope(scopeType, scopeId);
        if (errors.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errors, null);
        }
        // The value type is checked after the scope, so when both are invalid only the scope
        // errors are reported.
        if (valueType == null) {
            errors.addError("valueType", i18nResources.getText("tempo-accounts.error.budget.invalid.type"));
            return ServiceOutcomeImpl.from(errors, null);
        }

        return ServiceOutcomeImpl.ok(targetAOService.getTargetsByScopeAndType(scopeType, scopeId, valueType));
    }

    /**
     * Target fields are validated only when the permission check passes. The permission check's
     * collection is returned, extended with the target errors.
     */
    private ErrorCollection validateManageTarget(Target target) {
        ErrorCollection errors = accountValidationService.validateManageAccountsPermission();
        if (!errors.hasAnyErrors()) {
            errors.addErrorCollection(validateTarget(target));
        }
        return errors;
    }

    private ErrorCollection validateTarget(Target target) {
        ErrorCollection errors = new SimpleErrorCollection();

        // A null target gets the generic invalid error. The value and value type are not checked
        // in this method.
        if (target == null) {
            errors.addError("target", i18nResources.getText("tempo-accounts.error.budget.invalid"));
        } else {
            errors.addErrorCollection(validateScope(target.getScopeType(), target.getScopeId()));
        }

        return errors;
    }

    /**
     * For ACCOUNT scope, an account that fails to load contributes its own errors, and one that
     * loads must pass the browse-permission check. A non-null scope type other than ACCOUNT would
     * add no errors, but ACCOUNT is the only one defined.
     */
    private ErrorCollection validateScope(Target.ScopeType scopeType, int scopeId) {
        ErrorCollection errors = new SimpleErrorCollection();

        if (scopeType == null) {
            errors.addError("scope", i18nResources.getText("tempo-accounts.error.budget.invalid.scope"));
        } else if (Target.ScopeType.ACCOUNT.equals(scopeType)) {
            ServiceOutcome<Account> accountServiceOutcome = accountService.getAccountById(scopeId);
            if (!accountServiceOutcome.isValid()) {
                errors.addErrorCollection(accountServiceOutcome.getErrorCollection());
            } else {
                errors.addErrorCollection(accountValidationService.validateBrowseAccountPermission(accountServiceOutcome.getReturnedValue()));
            }
        }
        return errors;
    }

}
