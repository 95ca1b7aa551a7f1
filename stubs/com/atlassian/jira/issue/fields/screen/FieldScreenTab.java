/* Part of the host stand-in (stubs/): one tab of a screen. Not the real host API. */
package com.atlassian.jira.issue.fields.screen;

import java.util.List;

public interface FieldScreenTab
{
    List<FieldScreenLayoutItem> getFieldScreenLayoutItems();

    boolean isContainsField(String fieldId);

    /** Puts the field on this tab (no change when it is there already). */
    void addFieldScreenLayoutItem(String fieldId);
}
