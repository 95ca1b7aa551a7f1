/* Part of the host stand-in (stubs/): a screen of issue fields, in tabs. Not the real host API. */
package com.atlassian.jira.issue.fields.screen;

import java.util.List;

public interface FieldScreen
{
    List<FieldScreenTab> getTabs();
}
