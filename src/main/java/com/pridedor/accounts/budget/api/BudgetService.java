/*
 * Service contract for creating and updating budgets and for looking them up by id, by scope, or
 * by scope and value type, with each result wrapped in a ServiceOutcome.
 */
package com.pridedor.accounts.budget.api;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.accounts.target.api.Target;

import java.util.Collection;

public interface BudgetService {

	ServiceOutcome<Budget> createBudget(Budget budget);

	ServiceOutcome<Budget> updateBudget(Budget budget);

	ServiceOutcome<Budget> getBudgetById(int budgetId);

	ServiceOutcome<Collection<Budget>> getBudgetsByScope(Target.ScopeType scopeType, int scopeId);

	ServiceOutcome<Collection<Budget>> getBudgetsByScopeAndType(Target.ScopeType scopeType, int scopeId, Target.ValueType type);
}
