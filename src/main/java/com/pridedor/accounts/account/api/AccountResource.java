package com.pridedor.accounts.account.api;

import javax.ws.rs.core.Response;

public interface AccountResource {

    /**
     * limit and offset select a page of the filtered result; orderBy sets its ordering, and
     * includeLinks whether each account carries its links.
     */
    Response getFilteredAccounts(final String tqlQuery,
                                 final String query,
                                 final int limit,
                                 final int offset,
                                 final String orderBy,
                                 final String includeLinks);

}
