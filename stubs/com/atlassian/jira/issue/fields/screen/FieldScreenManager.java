/* Part of the host stand-in (stubs/): finds the screens. Not the real host API. */
package com.atlassian.jira.issue.fields.screen;

import java.util.Collection;

public interface FieldScreenManager
{
    Collection<FieldScreen> getFieldScreens();
}
