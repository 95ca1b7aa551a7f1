package com.pridedor.core.permission.migrate;

/**
 * Moves the holders of an old permission to a host global permission.
 */
public interface TempoPermissionMigrateManager {

    /**
     * Grants the new global permission to every group holding the old one.
     *
     * @param removeOldPermission whether those groups then lose the old permission
     */
    void migrateTempoPermissionToGlobalPermission(String oldTempoPermission, String newGlobalPermissionKey, boolean removeOldPermission);
}
