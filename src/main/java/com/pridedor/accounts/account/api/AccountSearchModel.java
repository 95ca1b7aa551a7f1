/*
 * Immutable page of account search results with its paging figures, filled through the nested
 * Builder. The constructor derives what the caller leaves unset: a zero page size becomes 1, and a
 * zero current page is computed from the offset. The total page count is always derived from total
 * records and page size. Only the built instance exposes values; the builder has setters only.
 */
package com.pridedor.accounts.account.api;

import java.util.Collection;

public class AccountSearchModel {

    private final int pageSize;
    private final int offset;
    private final int currentPage;
    private final int totalRecords;
    private final long archivedAccountsCount;
    private final int totalPages;
    private final String tqlQuery;
    private final String query;
    private final Collection<Account> accounts;

    private AccountSearchModel(Builder builder) {
        // A page size of 0 becomes 1 before it is used as a divisor below, so neither offset /
        // pageSize nor the page count divides by zero.
        this.pageSize = builder.pageSize==0?1:builder.pageSize;
        this.offset = builder.offset;
        // Uses the already corrected this.pageSize. For example, offset 40 with page size 20 gives
        // page 40 / 20 + 1 = 3; a currentPage of 0 means derive it.
        this.currentPage = builder.currentPage==0?offset / pageSize + 1:builder.currentPage;
        this.totalRecords = builder.totalRecords;
        this.archivedAccountsCount = builder.archivedAccountsCount;
        // Rounds up: 45 records at 20 per page gives ceil(2.25) = 3 pages, and 0 records gives 0
        // pages.
        this.totalPages = (int) Math.ceil((double) totalRecords / pageSize);
        this.tqlQuery = builder.tqlQuery;
        this.query = builder.query;
        this.accounts = builder.accounts;
    }

    public int getPageSize() {
        return pageSize;
    }


    public int getOffset() {
        return offset;
    }

    public int getCurrentPage() {
        return currentPage;
    }


    public int getTotalRecords() {
        return totalRecords;
    }


    public int getTotalPages() {
        return totalPages;
    }

    public String getTqlQuery() {
        return tqlQuery;
    }

    public String getQuery() {
        return query;
    }

    public Collection<Account> getAccounts() {
        return accounts;
    }


    /**
     * Every field starts at the Java default of 0 or null, so an unset page size or current page
     * triggers the defaults in the constructor.
     */
    public static class Builder {

        /**
         * Passing 0 here has the same effect as leaving it unset: the built model uses 1.
         */
        private int pageSize;
        private int offset;
        private int currentPage;
        private int totalRecords;
        private String tqlQuery;
        private String query;
        private Collection<Account> accounts;

        private long archivedAccountsCount;


        public Builder pageSize(int pageSize) {
            this.pageSize = pageSize;
            return this;
        }

        public Builder offset(int offset) {
            this.offset = offset;
            return this;
        }

        public Builder currentPage(int currentPage) {
            this.currentPage = currentPage;
            return this;
        }

        public Builder totalRecords(int totalRecords) {
            this.totalRecords = totalRecords;
            return this;
        }

        public Builder tqlQuery(String tqlQuery) {
            this.tqlQuery = tqlQuery;
            return this;
        }

        public Builder query(String query) {
            this.query = query;
            return this;
        }

        public Builder accounts(Collection<Account> accounts) {
            this.accounts = accounts;
            return this;
        }

        public Builder archivedRecords(long archivedAccountsCount) {
            this.archivedAccountsCount = archivedAccountsCount;
            return this;
        }

        public AccountSearchModel build() {
            return new AccountSearchModel(this);
        }
    }

}
