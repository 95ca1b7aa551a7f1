/* Part of the host stand-in (stubs/): one field on a screen tab. Not the real host API. */
package com.atlassian.jira.issue.fields.screen;

public interface FieldScreenLayoutItem
{
    String getFieldId();
}
