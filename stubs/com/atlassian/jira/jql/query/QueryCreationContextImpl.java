/* Part of the host stand-in (stubs/): who a query is being run for. Not the real host API. */
package com.atlassian.jira.jql.query;

import com.atlassian.jira.user.ApplicationUser;

public class QueryCreationContextImpl implements QueryCreationContext
{
    private final ApplicationUser user;

    public QueryCreationContextImpl(final ApplicationUser user)
    {
        this.user = user;
    }

    @Override
    public ApplicationUser getApplicationUser()
    {
        return user;
    }
}
