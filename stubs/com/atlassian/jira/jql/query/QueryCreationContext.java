/* Part of the host stand-in (stubs/): who a query is being run for. Not the real host API. */
package com.atlassian.jira.jql.query;

import com.atlassian.jira.user.ApplicationUser;

public interface QueryCreationContext
{
    /** The searching user, or null for an anonymous search. */
    ApplicationUser getApplicationUser();
}
