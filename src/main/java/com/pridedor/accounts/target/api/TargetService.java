/*
 * Service-level contract for targets: the same operations as the storage layer, but each result is
 * wrapped in a ServiceOutcome holding either the value or the errors.
 */
package com.pridedor.accounts.target.api;

import com.atlassian.jira.bc.ServiceOutcome;

import java.util.Collection;

public interface TargetService {
    public ServiceOutcome<Target> createTarget(Target target);

    public ServiceOutcome<Target> updateTarget(Target target);

    public ServiceOutcome<Target> getTargetById(int id);

    public ServiceOutcome<Collection<Target>> getTargetsByScope(Target.ScopeType scopeType, int scopeId);

    public ServiceOutcome<Collection<Target>> getTargetsByScopeAndType(Target.ScopeType scopeType, int scopeId, Target.ValueType valueType);
}
