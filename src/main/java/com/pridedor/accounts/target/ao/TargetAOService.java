/*
 * Declares the storage operations for targets: creating, updating, fetching by id, and listing the
 * targets under a scope, optionally narrowed to one value type.
 */
package com.pridedor.accounts.target.ao;

import com.pridedor.accounts.target.api.Target;

import java.util.Collection;

public interface TargetAOService {
    Target createTarget(Target target);

    Target updateTarget(Target target);

    Target getTargetById(int id);

    Collection<Target> getTargetsByScope(Target.ScopeType scopeType, int scopeId);

    Collection<Target> getTargetsByScopeAndType(Target.ScopeType scopeType, int scopeId, Target.ValueType valueType);
}
