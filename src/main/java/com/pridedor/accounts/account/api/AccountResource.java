package com.pridedor.accounts.account.api;

import javax.ws.rs.core.Response;

public interface AccountResource {

    /**
     * offset and limit select a page of the filtered result; sortfield and sortorder set its
     * ordering.
     */
    Response getFilteredAccounts(final String query,
                                 final String tqlQuery,
                                 final int offset,
                                 final int limit,
                                 final String sortfield,
                                 final String sortorder);

}
