package com.pridedor.platform.api.project;

/**
 * A project of the host as the plug-in sees it.
 */
public interface TempoProject {

    /**
     * Permission checks look the host project up by this id.
     */
    long getId();

    String getKey();

    String getName();
}
