/* Part of the host stand-in (stubs/): a message an upgrade task reports back. Not the real host API. */
package com.atlassian.sal.api.message;

public interface Message
{
}
