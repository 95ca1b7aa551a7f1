/* Part of the host stand-in (stubs/): the error messages a query-function validation yields. Not the real host API. */
package com.atlassian.jira.util;

import java.util.Set;

public interface MessageSet
{
    Set<String> getErrorMessages();

    boolean hasAnyErrors();
}
