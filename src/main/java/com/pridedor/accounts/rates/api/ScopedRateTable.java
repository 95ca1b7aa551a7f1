/*
 * Holds a scope id together with a parent's id and name, and is the element type returned by
 * getScopedRateTables; its fields are set only by the constructor.
 */
package com.pridedor.accounts.rates.api;

public class ScopedRateTable {
    private int scopeId;
    private int parentId;
    private String parentName;

    public ScopedRateTable(int scopeId, int parentId, String parentName) {
        this.scopeId = scopeId;
        this.parentId = parentId;
        this.parentName = parentName;
    }

    public int getScopeId() {
        return scopeId;
    }

    public int getParentId() {
        return parentId;
    }

    public String getParentName() {
        return parentName;
    }

}
