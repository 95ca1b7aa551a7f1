/* Part of the host stand-in (stubs/): an installed plug-in. Not the real host API. */
package com.atlassian.plugin;

public interface Plugin
{
}
