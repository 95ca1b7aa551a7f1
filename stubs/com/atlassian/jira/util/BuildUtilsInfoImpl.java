/* Part of the host stand-in (stubs/): the version of this host stand-in, 8.20.0. Not the real host API. */
package com.atlassian.jira.util;

public class BuildUtilsInfoImpl implements BuildUtilsInfo
{
    private static final int[] VERSION_NUMBERS = {8, 20, 0};

    public BuildUtilsInfoImpl()
    {
    }

    @Override
    public int[] getVersionNumbers()
    {
        return VERSION_NUMBERS.clone();
    }
}
