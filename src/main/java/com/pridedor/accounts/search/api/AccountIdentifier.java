package com.pridedor.accounts.search.api;

/**
 * Id and key of an account that a translated search matched.
 */
public class AccountIdentifier {
    private final Long id;
    private final String key;

    /**
     * The primitive id is boxed on store, so getId never returns null.
     */
    public AccountIdentifier(final long id, final String key) {
        this.id = id;
        this.key = key;
    }

    public Long getId() {
        return id;
    }

    public String getKey() {
        return key;
    }
}
