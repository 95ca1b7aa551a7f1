package com.pridedor.platform.api.security;

/**
 * A permission contributed by a plug-in module: its key, display name, description and the weight
 * that orders it among the others.
 */
public interface ModulePermission {

    String getKey();

    String getName();

    String getDescription();

    int getWeight();
}
