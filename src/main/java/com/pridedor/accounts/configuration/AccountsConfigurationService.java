package com.pridedor.accounts.configuration;

/**
 * Global settings of the accounts plug-in.
 */
public interface AccountsConfigurationService {

    /**
     * Returns false until a value has been stored.
     */
    boolean isClearAccountOnMoveIssue();

    void setClearAccountOnMoveIssue(boolean value);

    /**
     * Null until the account custom field has been created.
     */
    Long getAccountCustomFieldId();

    /**
     * A null id removes the stored value.
     */
    void setAccountCustomFieldId(Long id);

    String getStoredXMLImportUrl();

    void setStoredXMLImportUrl(String url);
}
