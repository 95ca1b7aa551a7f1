/*
 * Immutable search criteria made through the nested builder. anIssueQuery starts a builder, each
 * withAccountIds call appends ids, withAccountJQLSearchName sets the name, and build freezes both
 * into a query.
 */
package com.pridedor.platform.api.issue;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Criteria for {@link IssueRepository#getIssueIds(IssueQuery)}: the issues whose account field,
 * searched under its query-language name, holds one of the given account ids.
 */
public final class IssueQuery {

    private final List<Long> accountIds;
    private final String accountJQLSearchName;

    private IssueQuery(List<Long> accountIds, String accountJQLSearchName) {
        this.accountIds = accountIds;
        this.accountJQLSearchName = accountJQLSearchName;
    }

    public List<Long> getAccountIds() {
        return accountIds;
    }

    public String getAccountJQLSearchName() {
        return accountJQLSearchName;
    }

    public static final class IssueQueryBuilder {

        /**
         * The builder keeps order and duplicates: withAccountIds(1, 2) then withAccountIds(2)
         * gives [1, 2, 2].
         */
        private final ImmutableList.Builder<Long> accountIds = ImmutableList.builder();
        /**
         * Stays null unless set; build does not check it.
         */
        private String accountJQLSearchName;

        private IssueQueryBuilder() {
        }

        public static IssueQueryBuilder anIssueQuery() {
            return new IssueQueryBuilder();
        }

        public IssueQueryBuilder withAccountIds(long... ids) {
            for (long id : ids) {
                accountIds.add(id);
            }
            return this;
        }

        public IssueQueryBuilder withAccountJQLSearchName(String searchName) {
            this.accountJQLSearchName = searchName;
            return this;
        }

        public IssueQuery build() {
            // Ids added after this call do not change the list already built, so one builder can
            // yield several queries.
            return new IssueQuery(accountIds.build(), accountJQLSearchName);
        }
    }
}
