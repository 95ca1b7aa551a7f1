/*
 * Implements budget operations by converting each Budget into a Target, delegating to
 * TargetService, and converting the returned Target results back into Budgets. Two private helpers
 * unwrap the outcomes: an invalid outcome is rebuilt from its error collection, while a valid one
 * has its value mapped through TARGET_TO_BUDGET. The two Function fields hold the conversion in
 * each direction, each using the other type's builder.
 */
package com.pridedor.accounts.budget.impl;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.pridedor.accounts.budget.api.Budget;
import com.pridedor.accounts.budget.api.BudgetService;
import com.pridedor.accounts.target.api.Target;
import com.pridedor.accounts.target.api.TargetService;

import java.util.Collection;

import javax.annotation.Nullable;

public class BudgetServiceImpl implements BudgetService {

    private final TargetService targetService;

    public BudgetServiceImpl(TargetService targetService) {
        this.targetService = targetService;
    }

    @Override
    public ServiceOutcome<Budget> createBudget(Budget budget) {
        // The budget goes in as a Target, and the created Target comes back out as a Budget.
        return getBudgetServiceOutcome(targetService.createTarget(BUDGET_TO_TARGET.apply(budget)));
    }

    @Override
    public ServiceOutcome<Budget> updateBudget(Budget budget) {
        return getBudgetServiceOutcome(targetService.updateTarget(BUDGET_TO_TARGET.apply(budget)));
    }

    @Override
    public ServiceOutcome<Budget> getBudgetById(int id) {
        return getBudgetServiceOutcome(targetService.getTargetById(id));
    }

    @Override
    public ServiceOutcome<Collection<Budget>> getBudgetsByScope(Target.ScopeType scopeType, int scopeId) {
        return getBudgetCollectionServiceOutcome(targetService.getTargetsByScope(scopeType, scopeId));
    }

    @Override
    public ServiceOutcome<Collection<Budget>> getBudgetsByScopeAndType(Target.ScopeType scopeType, int scopeId, Target.ValueType valueType) {
        return getBudgetCollectionServiceOutcome(targetService.getTargetsByScopeAndType(scopeType, scopeId, valueType));
    }

    private ServiceOutcome<Budget> getBudgetServiceOutcome(ServiceOutcome<Target> targetServiceOutcome) {
        if (!targetServiceOutcome.isValid()) {
            return ServiceOutcomeImpl.from(targetServiceOutcome.getErrorCollection());
        } else {
            // A valid outcome holding a null Target yields an ok outcome holding a null Budget,
            // because TARGET_TO_BUDGET maps null to null.
            return ServiceOutcomeImpl.ok(TARGET_TO_BUDGET.apply(targetServiceOutcome.get()));
        }
    }

    private ServiceOutcome<Collection<Budget>> getBudgetCollectionServiceOutcome(ServiceOutcome<Collection<Target>> targetServiceOutcome) {
        if (!targetServiceOutcome.isValid()) {
            return ServiceOutcomeImpl.from(targetServiceOutcome.getErrorCollection());
        } else {
            // Collections2.transform returns a lazy view, so each Budget is built again every time
            // an element is read, and changes to the underlying collection show through.
            return ServiceOutcomeImpl.ok(Collections2.transform(targetServiceOutcome.get(), TARGET_TO_BUDGET));
        }
    }

    /**
     * Field initialisers run during construction, so this is set before any method can use it.
     */
    private Function<Target, Budget> TARGET_TO_BUDGET = new Function<Target, Budget>() {
        @Override
        public Budget apply(@Nullable Target target) {
            return target != null ? new Budget.Builder(target).build() : null;
        }
    };

    private Function<Budget, Target> BUDGET_TO_TARGET = new Function<Budget, Target>() {
        @Override
        public Target apply(@Nullable Budget budget) {
            return budget != null ? new Target.Builder(budget).build() : null;
        }
    };
}
