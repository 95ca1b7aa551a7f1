/* Part of the host stand-in (stubs/): the host's projects as the cross-product API sees them. Not the real host API. */
package com.atlassian.sal.api.project;

import java.util.Collection;

public interface ProjectManager
{
    Collection<String> getAllProjectKeys();
}
