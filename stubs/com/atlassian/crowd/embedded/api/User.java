/* Part of the host stand-in (stubs/): a user of the host's user directory (a type only: nothing calls its members). Not the real host API. */
package com.atlassian.crowd.embedded.api;

public interface User
{
}
