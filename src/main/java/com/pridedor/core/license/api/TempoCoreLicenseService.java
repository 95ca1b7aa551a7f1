package com.pridedor.core.license.api;

/**
 * Answers whether any product of the plug-in family holds a valid licence. The host hands the
 * implementation in.
 */
public interface TempoCoreLicenseService {

    /**
     * @return true if at least one product of the family has a valid licence
     */
    boolean hasAnyTempoProductValidLicense();
}
