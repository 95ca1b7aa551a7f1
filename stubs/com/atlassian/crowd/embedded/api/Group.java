/* Part of the host stand-in (stubs/): a group of users of the host's user directory. Not the real host API. */
package com.atlassian.crowd.embedded.api;

public interface Group
{
    String getName();
}
