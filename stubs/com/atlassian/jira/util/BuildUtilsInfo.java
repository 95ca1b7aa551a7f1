/* Part of the host stand-in (stubs/): the host's version. Not the real host API. */
package com.atlassian.jira.util;

public interface BuildUtilsInfo
{
    /** Major, minor and patch number of the host version. */
    int[] getVersionNumbers();
}
