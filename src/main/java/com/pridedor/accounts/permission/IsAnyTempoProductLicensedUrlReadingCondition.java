/*
 * Exposes the core licence-checking URL condition in this package unchanged, passing the licence
 * service to its superclass.
 */
package com.pridedor.accounts.permission;

import com.pridedor.core.license.api.TempoCoreLicenseService;

public class IsAnyTempoProductLicensedUrlReadingCondition extends com.pridedor.core.conditions.IsAnyTempoProductLicensedUrlReadingCondition {

    public IsAnyTempoProductLicensedUrlReadingCondition(TempoCoreLicenseService licenseService) {
        super(licenseService);
    }
}
