/*
 * Immutable value describing one link between an account and a scope, which can only be a project,
 * built through the nested Builder. The builder takes the four required values up front and offers
 * a chained setter for each field. build() hands the builder to the private constructor, which
 * copies every field once. The link has no setters, so changing a link means building a new one,
 * often starting from the copy constructor.
 */
package com.pridedor.accounts.link.api;

public class AccountLink {
    private final int linkId;
    private final ScopeType scopeType;
    /**
     * Id of the linked entity, read together with scopeType; for PROJECT it is a project id.
     */
    private final long scope;
    private final int accountId;
    private final LinkType linkType;
    private final boolean defaultAccount;

    public enum ScopeType {
        PROJECT
    }

    public enum LinkType {
        IMPORTED,
        MANUAL
    }

    private AccountLink(Builder builder) {
        this.linkId = builder.linkId;
        this.scopeType = builder.scopeType;
        this.scope = builder.scope;
        this.accountId = builder.accountId;
        this.linkType = builder.linkType;
        this.defaultAccount = builder.defaultAccount;
    }

    public int getId() {
        return linkId;
    }

    public ScopeType getScopeType() {
        return scopeType;
    }

    public long getScope() {
        return scope;
    }

    public int getAccountId() { return accountId; }

    public LinkType getLinkType() {
        return linkType;
    }

    public boolean isDefaultAccount() { return defaultAccount; }

    public static class Builder {
        private int linkId;
        private ScopeType scopeType;
        private long scope;
        private int accountId;
        private LinkType linkType;
        private boolean defaultAccount;

        /**
         * Starts a link from the required values; linkId stays 0 and defaultAccount false until
         * they are set.
         */
        public Builder(ScopeType scopeType, long scope, int accountId, LinkType linkType) {
            this.scopeType = scopeType;
            this.scope = scope;
            this.accountId = accountId;
            this.linkType = linkType;
            this.defaultAccount = false;
        }

        /**
         * Copies every value except linkId, which stays 0 until linkId(...) is called, so a copy
         * meant to stand for a stored link needs its id set again.
         */
        public Builder(AccountLink accountLink) {
            this.scopeType = accountLink.getScopeType();
            this.scope = accountLink.getScope();
            this.accountId = accountLink.accountId;
            this.linkType = accountLink.getLinkType();
            this.defaultAccount = accountLink.isDefaultAccount();
        }

        public Builder linkId(int linkId) {
            this.linkId = linkId;
            return this;
        }

        public Builder scopeType(ScopeType scopeType) {
            this.scopeType = scopeType;
            return this;
        }

        public Builder scope(long scope) {
            this.scope = scope;
            return this;
        }

        public Builder accountId(int accountId) {
            this.accountId = accountId;
            return this;
        }

        public Builder linkType(LinkType linkType) {
            this.linkType = linkType;
            return this;
        }

        public Builder defaultAccount(boolean defaultAccount) {
            this.defaultAccount = defaultAccount;
            return this;
        }

        /**
         * Each call creates a new link from the builder's current values, so one builder can
         * produce several links.
         */
        public AccountLink build() {
            return new AccountLink(this);
        }
    }
}
