package com.pridedor.accounts.permission.api;

import com.pridedor.platform.api.security.ModulePermission;

import java.util.List;

/**
 * Provides the {@link ModulePermission}s that apply to accounts.
 */
public interface AccountModulePermissionProvider {

    /**
     * Each returned permission becomes one CustomerPermission per customer in the service, and its
     * key is what the stored user and group grants are matched against.
     */
    List<ModulePermission> getAccountPermissions();
}
