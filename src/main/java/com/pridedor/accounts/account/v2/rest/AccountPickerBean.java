package com.pridedor.accounts.account.v2.rest;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Key and name of an account offered in a picker.
 */
public class AccountPickerBean {
    /**
     * The annotations sit on the fields, so serialization does not depend on the getters.
     */
    @JsonProperty
    private final String key;
    @JsonProperty
    private final String name;

    /**
     * Both values are stored as passed, without null checks.
     */
    public AccountPickerBean(final String key, final String name) {
        this.key = key;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }
}
