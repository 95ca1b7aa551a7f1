package com.pridedor.core.permission.api;

/**
 * Whether the current user may use the products.
 */
public interface TempoAccessService {

    /**
     * True means the user may use at least one product.
     */
    boolean hasAnyTempoProductAccess();

    boolean hasTimesheetsAccess();

    boolean hasPlannerAccess();

    boolean hasBudgetsAccess();
}
