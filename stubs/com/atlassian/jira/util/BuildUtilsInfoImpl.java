/* Part of the host stand-in (stubs/): the version of this host stand-in, the setting host.version (8.20.0), read on each call. Not the real host API. */
package com.atlassian.jira.util;

import java.util.Arrays;

public class BuildUtilsInfoImpl implements BuildUtilsInfo
{
    @Override
    public int[] getVersionNumbers()
    {
        return Arrays.stream(System.getProperty("host.version", "8.20.0").split("\\.")).mapToInt(Integer::parseInt).toArray();
    }
}
